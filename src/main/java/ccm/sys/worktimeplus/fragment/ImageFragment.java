/*
 * Screen that starts the system camera app, shows the bitmap it returns, and posts it as JPEG
 * Base64 in text1 with the image code through sendGate.
 */
package ccm.sys.worktimeplus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ccm.sys.worktimeplus.Constant;
import ccm.sys.worktimeplus.R;

public class ImageFragment extends BaseFragment {

    private static final int REQUEST_IMAGE = 1;
    private ImageView imgPhoto;

    public static ImageFragment newInstance() {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image, container, false);
        imgPhoto = v.findViewById(R.id.imgPhoto);
        v.findViewById(R.id.btnPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // REQUEST_IMAGE comes back in onActivityResult and is how this fragment tells its
                // own result from others.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE);
            }
        });
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or a result without extras sends nothing; the test returns
        // RESULT_CANCELED with no data and sees no request.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            // With no output URI in the capture intent, the camera app returns only a small Bitmap
            // under the "data" extra.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            imgPhoto.setImageBitmap(photo);
            sendGate(Constant.TAG_ANALOG_IMAGE, toBase64(photo, Bitmap.CompressFormat.JPEG), "");
        }
    }
}
