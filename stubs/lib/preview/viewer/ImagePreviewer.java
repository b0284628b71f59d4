package lib.preview.viewer;

import android.app.Dialog;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stands in for the image previewer library the app used (renamed, not served): start shows the
 * image full-screen in a dialog, loaded by the app's loader into the dialog's ImageView; a tap
 * closes it.
 */
public class ImagePreviewer {
    public static final ImagePreviewer INSTANCE = new ImagePreviewer();

    public interface ImageLoader {
        void load(ImageView imageView, String url);
    }

    private String url;
    private ImageLoader loader;

    public void setImage(String url, ImageView imageView) {
        this.url = url;
    }

    public void setImageLoader(ImageLoader loader) {
        this.loader = loader;
    }

    public void start(AppCompatActivity activity) {
        ImageView view = new ImageView(activity);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        view.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        loader.load(view, url);
    }
}
