/*
 * Fills a grid with three drawable images, each wrapped in a Data, through an ArrayAdapter whose
 * getView makes one plain ImageView per cell or reuses a recycled one.
 */
package com.welledor.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.technical.education.R;
import com.welledor.models.Data;

import java.util.ArrayList;

/**
 * A grid of the school's images, each held in a Data.
 */
public class GalaryActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galary);
        setMaterialDesign();
        setTitleForNavigation("Gallery");
        ArrayList<Data> images = new ArrayList<>();
        images.add(new Data(R.drawable.gallery_one));
        images.add(new Data(R.drawable.gallery_two));
        images.add(new Data(R.drawable.gallery_three));
        GridView grid = findViewById(R.id.grid);
        // Layout resource 0 is passed because the getView override never inflates a layout and
        // builds every cell itself.
        grid.setAdapter(new ArrayAdapter<Data>(this, 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell can only be an ImageView, since this adapter returns nothing
                // else, so the cast holds.
                ImageView image = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                image.setImageResource(getItem(position).imageId);
                return image;
            }
        });
    }
}
