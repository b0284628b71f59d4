package lib.preview.viewer;

import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stands in for the image previewer library the app used (renamed, not served). It shows no
 * viewer: start hands the image to the app's loader once, into a new ImageView.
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
        loader.load(new ImageView(activity), url);
    }
}
