/*
 * Swipe captcha over the server's image (riskVerifyimg, a URL or base64 image data): a gap is put
 * at a random place on the image and the user drags the slider to move the piece onto it. On
 * release the dialog closes; the listener hears onPass when the piece sits on the gap, else onRetry.
 * Layout bdp_dialog_swipe_captcha.
 */
package com.baidu.game.publish.base.widget.swipecaptchaview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.Scheduler;
import com.baidu.game.publish.base.widget.CaptchaDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class SwipeCaptchaDialog extends CaptchaDialog {

    public interface CaptchaListener {
        void onPass();

        void onRetry();
    }

    /**
     * How far (in slider steps of 100) the piece may miss the gap and still pass.
     */
    private static final int TOLERANCE = 3;

    public String captchaUrl;

    public CaptchaListener listener;

    private final int gapPosition = 20 + new Random().nextInt(71);

    private ImageView imageView;
    private View gapView;
    private View pieceView;

    public SwipeCaptchaDialog(Activity activity) {
        super(activity, ResourceUtils.getStyleId(activity, "bdp_dialog_style"));
        setOwnerActivity(activity);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        View root = inflater.inflate(ResourceUtils.getLayoutId(context, "bdp_dialog_swipe_captcha"), null);
        imageView = (ImageView) root.findViewById(ResourceUtils.getId(context, "bdp_captcha_image"));
        gapView = root.findViewById(ResourceUtils.getId(context, "bdp_captcha_gap"));
        pieceView = root.findViewById(ResourceUtils.getId(context, "bdp_captcha_piece"));
        SeekBar slider = (SeekBar) root.findViewById(ResourceUtils.getId(context, "bdp_captcha_slider"));
        slider.setMax(100);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                placeAt(pieceView, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onRelease(seekBar.getProgress());
            }
        });
        imageView.post(new Runnable() {
            @Override
            public void run() {
                placeAt(gapView, gapPosition);
                placeAt(pieceView, 0);
            }
        });
        loadImage();
        return root;
    }

    /**
     * The gap and the piece move over the image's width in steps of 1/100.
     */
    private void placeAt(View view, int position) {
        int range = imageView.getWidth() - view.getWidth();
        view.setTranslationX(range > 0 ? range * position / 100f : 0);
    }

    private void onRelease(int position) {
        boolean passed = Math.abs(position - gapPosition) <= TOLERANCE;
        Logger.logInfoTagged("SwipeCaptcha", "released at " + position + ", gap at " + gapPosition);
        dismiss();
        if (listener != null) {
            if (passed) {
                listener.onPass();
            } else {
                listener.onRetry();
            }
        }
    }

    private void loadImage() {
        final String source = captchaUrl;
        if (source == null || source.length() == 0) {
            return;
        }
        Scheduler.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(source);
                if (bitmap != null) {
                    Scheduler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }

    private static Bitmap decode(String source) {
        try {
            if (source.startsWith("http")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                InputStream in = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                    connection.disconnect();
                }
            }
            String data = source.contains(",") ? source.substring(source.indexOf(',') + 1) : source;
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            Logger.logErrorTagged("SwipeCaptcha", "image: " + e.getMessage());
            return null;
        }
    }
}
