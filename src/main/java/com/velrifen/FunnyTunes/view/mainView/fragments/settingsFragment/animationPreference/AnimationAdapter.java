/*
 * Fills a grid with animation images, one cell per key of a map from key to drawable resource id.
 * The selection is the caller's list of keys: the adapter keeps a reference to it and changes that
 * list directly. A tap toggles a key's membership and its highlighted background. getChoseItems
 * returns a copy of the list.
 */
package com.velrifen.FunnyTunes.view.mainView.fragments.settingsFragment.animationPreference;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velrifen.FunnyTunes.R;
import com.velrifen.FunnyTunes.utils.customView.SquareImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The map must not change after construction, because positions come from a snapshot of its
     * keys while the item count comes from the live map.
     */
    private Map<String, Integer> map;
    private List<String> keys;
    private ArrayList<String> chooseItems;
    private AnimationHolder choseItem;
    /**
     * Read once from a dimension resource and reapplied after every background change.
     */
    private int padding;


    AnimationAdapter(Map<String, Integer> map, Context context, ArrayList<String> chooseItems){
        this.padding = (int) context.getResources().getDimension(R.dimen.fragment_setting_recycler_view_padding);
        this.context = context;
        this.map = map;
        this.chooseItems = chooseItems;
        // Position i shows keys.get(i), so the grid order is the iteration order of the given
        // map's key set.
        keys = new ArrayList<>(map.keySet());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each cell is a bare SquareImageView built in code; the parent is not used and no layout
        // is inflated.
        SquareImageView imageView = new SquareImageView(context);
        return new AnimationHolder(imageView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String key = keys.get(position);
        ((AnimationHolder) holder).bindView(key,  map.get(key));
    }

    @Override
    public int getItemCount() {
        return map.size();
    }

    public ArrayList<String> getChoseItems(){
        // Returning a copy means a caller that edits the result does not change the adapter's
        // selection.
        ArrayList<String> allChoseItem = new ArrayList<>();

        // The selection is kept as keys, so it does not follow holders as they are rebound.
        allChoseItem.addAll(chooseItems);
        return allChoseItem;
    }

    class AnimationHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        SquareImageView itemView;

        AnimationHolder(View v) {
            super(v);
            itemView = (SquareImageView) v;
            itemView.setOnClickListener(this);
        }

        void bindView(String key, Integer resource){
            itemView.setImageResource(resource);
            // The key is stored as the content description so onClick can read back which key the
            // cell shows.
            itemView.setContentDescription(key);
            // Selected keys are marked when they bind, and other keys are cleared.
            if (chooseItems.contains(key)){
                itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_corner_not_transparent));
                choseItem = this;
            } else {
                itemView.setBackground(null);
            }
            // Setting a background can replace a view's padding with the drawable's, so the
            // padding is set again afterwards.
            itemView.setPadding(padding, padding, padding, padding);
        }

        @Override
        public void onClick(View v) {
            // Tapping a cell toggles its key: if it was selected it becomes unselected, and the
            // other way round.
            String key = itemView.getContentDescription().toString();
            // A key is added only when absent, so taps never create duplicates, and remove takes
            // out its single copy.
            if (chooseItems.contains(key)){
                itemView.setBackground(null);
                chooseItems.remove(key);
            } else{
                itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_corner_not_transparent));
                chooseItems.add(key);
            }
            itemView.setPadding(padding, padding, padding, padding);
        }
    }
}
