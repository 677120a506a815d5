/*
 * Reads an image uri string from the "image" extra and lets Glide load it into the full-screen
 * preview view.
 */
package com.fentevan.contactsmanager.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fentevan.contactsmanager.R;

/**
 * Shows the contact photo whose uri comes in the "image" extra.
 */
public class ImagePreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        ImageView previewImage = (ImageView) findViewById(R.id.imgPreview);
        String image = getIntent().getStringExtra("image");
        // Glide.with(this) ties the load to this activity's lifecycle, so the load stops when the
        // screen closes.
        Glide.with(this).load(image).into(previewImage);
    }
}
