/*
 * Lets the user pick a picture for one share page and keeps a scaled-down copy of it. Tapping the
 * image view sends an ACTION_GET_CONTENT request for any image type. onActivityResult decodes the
 * chosen content, shrinks it so its longer side is at most 640 pixels, stores it in the public
 * resizedImage field and shows it. Because the fragment is retained, onCreateView puts the stored
 * bitmap back into the new view after the screen is rebuilt.
 */
package com.norrira.mybabysbeat.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norrira.mybabysbeat.R;
import com.norrira.mybabysbeat.cortex.Cortex;

import java.io.InputStream;

/**
 * One image page of SharingActivity. Tapping it lets the user pick a picture, which is scaled
 * down into resizedImage and shown; a page without a picture keeps resizedImage null.
 */
public class ShareImageFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int PICK_IMAGE_REQUEST = 1;
    // The longer side of a picked picture is scaled down to this many pixels.
    private static final int MAX_IMAGE_SIDE = 640;

    public Bitmap resizedImage;
    private ImageView imageView;

    /**
     * Packs both strings into the fragment's arguments, which the framework keeps when it
     * recreates the fragment.
     */
    public static ShareImageFragment newInstance(String param1, String param2) {
        ShareImageFragment fragment = new ShareImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // keeps the picked picture when the screen is recreated, e.g. on rotation
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_share_image, container, false);
        imageView = (ImageView) rootView.findViewById(R.id.share_image);
        // A null field means no picture has been picked yet, so the layout's own image stays.
        if (resizedImage != null) {
            imageView.setImageBitmap(resizedImage);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE_REQUEST);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Another request, a cancelled picker or a result without a content URI leaves the current
        // picture as it is.
        if (requestCode != PICK_IMAGE_REQUEST || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            InputStream imageStream = getActivity().getContentResolver().openInputStream(data.getData());
            Bitmap picked = BitmapFactory.decodeStream(imageStream);
            imageStream.close();
            // decodeStream gives null when the content is not a decodable image.
            if (picked == null) {
                Cortex.LogError(null, "The picked file is no picture:" + data.getData());
                return;
            }
            // The scale never exceeds 1, so small pictures keep their size: a 1280 by 960 picture
            // gives 640 / 1280 = 0.5 and becomes 640 by 480, while a 320 by 200 one stays 320 by
            // 200.
            float scale = Math.min(1f, (float) MAX_IMAGE_SIDE / Math.max(picked.getWidth(), picked.getHeight()));
            resizedImage = Bitmap.createScaledBitmap(picked, Math.round(picked.getWidth() * scale),
                    Math.round(picked.getHeight() * scale), true);
            imageView.setImageBitmap(resizedImage);
        } catch (Exception e) {
            Cortex.LogError(e, "Exception on picking a picture:" + e.getMessage());
        }
    }
}
