/*
 * Stand-in for info.androidhive's BarcodeReader, a camera barcode-scanning Fragment: there is no
 * camera here. Its view is a text field and a Scan button; the typed text arrives at the hosting
 * activity's BarcodeReaderListener.onScanned as a Barcode (empty text: onScanError).
 * playBeep sounds a short tone.
 */
package info.androidhive.barcode;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.List;

public class BarcodeReader extends Fragment {

    private BarcodeReaderListener listener;
    private ToneGenerator toneGenerator;

    /**
     * Nothing in this stub calls onScannedMultiple, onBitmapScanned or onCameraPermissionDenied,
     * since there is no camera or bitmap. The camera-based reader reports several codes at once
     * through onScannedMultiple and a refused camera permission through onCameraPermissionDenied.
     */
    public interface BarcodeReaderListener {

        void onScanned(Barcode barcode);

        void onScannedMultiple(List<Barcode> barcodes);

        void onBitmapScanned(SparseArray<Barcode> sparseArray);

        void onScanError(String errorMessage);

        void onCameraPermissionDenied();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BarcodeReaderListener) {
            listener = (BarcodeReaderListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        final EditText codeText = new EditText(context);
        codeText.setHint("Type the code");
        codeText.setSingleLine(true);

        Button scanButton = new Button(context);
        scanButton.setText("Scan");
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                String text = codeText.getText().toString().trim();
                if (text.isEmpty()) {
                    listener.onScanError("no code typed");
                    return;
                }
                Barcode barcode = new Barcode();
                barcode.rawValue = text;
                barcode.displayValue = text;
                listener.onScanned(barcode);
            }
        });

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(codeText);
        layout.addView(scanButton);
        return layout;
    }

    public void playBeep() {
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        }
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
    }

    @Override
    public void onDestroy() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        super.onDestroy();
    }
}
