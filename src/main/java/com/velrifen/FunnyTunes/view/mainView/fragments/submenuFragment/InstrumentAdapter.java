/*
 * Shows a list of Utils.Item entries as grid tiles, each with its drawable and an upper-cased
 * name, dimmed while that entry is locked in Utils.instrumentsAds. Taps go back to the
 * SubmenuView: a locked entry goes to onItemClick unless the user is premium, and every other tap
 * launches play. Each position gets a fade-scale animation the first time it is bound, tracked
 * through lastPosition.
 */
package com.velrifen.FunnyTunes.view.mainView.fragments.submenuFragment;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velrifen.FunnyTunes.R;
import com.velrifen.FunnyTunes.Utils;
import com.velrifen.FunnyTunes.utils.PremiumUtils;

import java.util.List;

class InstrumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "InstrumentAdapter";

    private Context context;
    private SubmenuView submenuView;
    /**
     * Loaded once on first use and shared by every animated tile; cleared on detach, then reloaded
     * if needed.
     */
    Animation animation;
    private List<Utils.Item> images;

    /**
     * Highest position animated so far. Starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;

    InstrumentAdapter(Context context, SubmenuView submenuView, List<Utils.Item> list) {
        this.context = context;
        this.images = list;
        this.submenuView = submenuView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
        return new InstrumentHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((InstrumentHolder)holder).bindView(images.get(position));
        setAnimation(holder.itemView, position);
    }

    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated

        if (position > lastPosition)
        {
            if(animation==null)
                animation = AnimationUtils.loadAnimation(submenuView.getFragmentContext(), R.anim.fade_scale);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        ((InstrumentHolder)holder).clearAnimation();
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Drops the view and animation references once the list lets go of this adapter.
        submenuView = null;
        animation = null;
    }

    /**
     * Flips the shared lock flag and rebinds every row so the dimming and click routing update.
     */
    public void unlockInstrument(String name){
        Utils.instrumentsAds.get(name).setIsLocked(false);
        notifyDataSetChanged();
    }

    class InstrumentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image;
        TextView name;

        Utils.Item item;

        InstrumentHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.picture);
            name = itemView.findViewById(R.id.text);

            itemView.setOnClickListener(this);

            // Horizontal padding comes from a dimension resource and vertical padding is zero. The
            // float is truncated to whole pixels.
            int padding = (int) context.getResources().getDimension(R.dimen.submenu_list_padding);
            itemView.setPadding(padding, 0, padding, 0);

        }

        void bindView(Utils.Item item){
            this.item = item;
            Log.d(TAG, "item: " + item.name);
            image.setImageResource(item.drawableId);
            image.setTag(item.name);

            // If the name lookup throws, the error is logged and the text keeps whatever a
            // recycled holder showed before.
            try {
                String name = Utils.getInstrumentName(submenuView.getFragmentContext(), item.name);
                this.name.setText(name.toUpperCase());
            }catch (Exception ex){
                Log.e(TAG, "bindView: "+ item.name);
            }

            // An alpha of 127 is about half of 255, so locked tiles look faded.
            if( Utils.instrumentsAds.get(item.name).getIsLocked() )
                image.setImageAlpha(127);
            else
                image.setImageAlpha(255);
        }

        @Override
        public void onClick(View v) {
            String name = this.item.name;
            // Premium users skip the lock and go straight to play.
            if( Utils.instrumentsAds.get(name).getIsLocked() && !PremiumUtils.isPremium() ){
                submenuView.onItemClick(item.name);
            }else {
                Log.d(TAG, "onClick: "+ this.item.name);
                submenuView.launchPlayActivity(item.name);
            }
        }

        void clearAnimation()
        {
            itemView.clearAnimation();
        }
    }
}
