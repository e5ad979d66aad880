/*
 * Shared part of the beauty library's two list adapters (see MyRecyclerView and
 * MyRecyclerViewAdapter): square cells in a row, one of them selected; a tap selects the cell
 * and reports it.
 */
package com.lyrebirdstudio.beautylib;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

abstract class SwatchAdapter extends RecyclerView.Adapter<SwatchAdapter.Holder> {

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cell;

        Holder(ImageView cell) {
            super(cell);
            this.cell = cell;
        }
    }

    private final int count;
    private final int cellSize;
    int selectedIndex;

    SwatchAdapter(int count, int cellSize) {
        this.count = count;
        this.cellSize = cellSize;
    }

    abstract void bind(ImageView cell, int position, boolean selected);

    /** Reports a tapped cell to the listeners, the selection first. */
    abstract void reportTap(int position);

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView cell = new ImageView(parent.getContext());
        int size = Math.min(cellSize, parent.getHeight() > 0 ? parent.getHeight() : cellSize);
        cell.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        cell.setPadding(size / 10, size / 10, size / 10, size / 10);
        cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final Holder holder = new Holder(cell);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    setSelectedIndex(position);
                    reportTap(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        bind(holder.cell, position, position == selectedIndex);
    }

    @Override
    public int getItemCount() {
        return count;
    }
}
