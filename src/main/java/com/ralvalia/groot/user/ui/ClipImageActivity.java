package com.ralvalia.groot.user.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops a picked picture for its caller (route /user/clip_image, request 102): extras "uri" (the
 * source picture) and "type" (1: square avatar for ProfileActivity, 2: the 1:2 band dial background
 * for DialCustomBoardActivity). The preview shows the picture; confirm keeps the largest centred
 * area of that shape, writes it to a file and returns its file Uri as the result's data.
 */
@Route(path = "/user/clip_image")
public class ClipImageActivity extends AppCompatActivity {

    public Bitmap source;
    public int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_clip_image);
        type = getIntent().getIntExtra("type", 1);
        String uri = getIntent().getStringExtra("uri");
        source = uri == null ? null : decode(Uri.parse(uri));
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ImageView preview = findViewById(R.id.user_clip_preview);
        preview.setImageBitmap(source);
        TextView cancel = findViewById(R.id.user_clip_cancel);
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        TextView confirm = findViewById(R.id.user_clip_confirm);
        confirm.setOnClickListener(v -> {
            File out = clip();
            if (out != null) {
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(out)));
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        });
    }

    public Bitmap decode(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The centred crop: width:height 1:1 for type 1, 1:2 for type 2.
     */
    public File clip() {
        int w = source.getWidth();
        int h = source.getHeight();
        float ratio = type == 2 ? 0.5f : 1f;
        int cw = w;
        int ch = Math.round(cw / ratio);
        if (ch > h) {
            ch = h;
            cw = Math.round(ch * ratio);
        }
        Bitmap clipped = Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, cw, ch);
        File out = new File(getCacheDir(), "clip_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            clipped.compress(Bitmap.CompressFormat.PNG, 100, os);
            return out;
        } catch (Exception e) {
            return null;
        }
    }
}
