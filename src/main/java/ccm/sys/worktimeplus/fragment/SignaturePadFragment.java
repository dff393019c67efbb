/*
 * Screen with a drawing pad: one button clears it, the other posts the drawing as PNG Base64 in
 * text1 with the signature code through sendGate.
 */
package ccm.sys.worktimeplus.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ccm.sys.worktimeplus.Constant;
import ccm.sys.worktimeplus.R;

import com.github.gcacace.signaturepad.views.SignaturePad;

public class SignaturePadFragment extends BaseFragment {

    private SignaturePad signaturePad;

    public static SignaturePadFragment newInstance() {
        SignaturePadFragment fragment = new SignaturePadFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_signature, container, false);
        signaturePad = v.findViewById(R.id.signaturePad);
        v.findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signaturePad.clear();
            }
        });
        v.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty pad gives a toast and no request; the test taps send before drawing and
                // sees no form arrive.
                if (signaturePad.isEmpty()) {
                    ToastMessage(getString(R.string.txt_input_detail));
                } else {
                    // PNG keeps the strokes lossless; the test decodes text1 and finds the letters
                    // PNG in bytes 1 to 3.
                    sendGate(Constant.TAG_ANALOG_SIGNATURE, toBase64(signaturePad.getSignatureBitmap(), Bitmap.CompressFormat.PNG), "");
                }
            }
        });
        return v;
    }
}
