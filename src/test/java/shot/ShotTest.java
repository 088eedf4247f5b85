package shot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotTest {
    @Test
    public void shot() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.setContentView(com.ixtavio.R.layout.foresee_invite);
        a.getLayoutInflater().inflate(com.ixtavio.R.layout.foresee_invite_body_contact_details, (android.view.ViewGroup) a.findViewById(com.ixtavio.R.id.FORESEE_invite_body));
        ((android.widget.TextView) a.findViewById(com.ixtavio.R.id.FORESEE_textview_title)).setText("Title here");
        ((android.widget.TextView) a.findViewById(com.ixtavio.R.id.FORESEE_textview_body)).setText(com.ixtavio.R.string.FORESEE_invite_text);
        ((android.widget.TextView) a.findViewById(com.ixtavio.R.id.FORESEE_button_accept)).setText("Accept");
        ((android.widget.TextView) a.findViewById(com.ixtavio.R.id.FORESEE_button_decline)).setText("Decline");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/shot.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
}
