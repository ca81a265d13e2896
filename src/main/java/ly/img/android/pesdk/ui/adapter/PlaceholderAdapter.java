/*
 * A RecyclerView adapter that always reports zero items, so a list bound to it shows nothing and
 * RecyclerView has no position to create or bind a holder for.
 */
package ly.img.android.pesdk.ui.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class PlaceholderAdapter extends RecyclerView.Adapter {
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(parent) {
            @Override
            public String toString() {
                return "null";
            }
        };
    }

    @Override
    public int getItemCount() {
        return 0;
    }

}
