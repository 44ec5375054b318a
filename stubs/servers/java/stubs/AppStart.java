package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravoro.blank.standin.StandInTv;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.activities.MainActivity;
import com.bravoro.hexlink.activities.SplashActivity;

import bravoro.sbrc.miniservices.SbrcService;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.api.ApiServer;

/**
 * The host's part of starting the app here (the README's start command,
 * {@code mvn -B test -Dtest=AppStart}): Robolectric plays the phone. It brings up the stand-ins
 * the app talks to (the stand-in HTTP server, the TV half as an SBRC TV, a stand-in MagicBox),
 * puts the phone on Wi-Fi, opens the launcher SplashActivity and the MainActivity it starts, prints
 * what the main screen shows (header, device strip, home cards) and draws it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** The settings that point the app at the stand-ins, in place before the app starts. */
    @BeforeClass
    public static void standIns() throws Exception {
        new ApiServer().proxyThisMachine();
        try (DatagramSocket socket = new DatagramSocket(0)) {
            System.setProperty("sbrc.discovery.port", String.valueOf(socket.getLocalPort()));
        }
        System.setProperty("sbrc.discovery.host", "127.0.0.1");
        System.setProperty("blanksystem.scan.subnet", "127.0.61.0/30");
        StandInTv.start(StandInTv.Brand.MAGICBOX, "127.0.61.1");
    }

    @Test
    public void start() throws Exception {
        Robolectric.buildService(SbrcService.class).create();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        RecyclerView devices = (RecyclerView) main.findViewById(R.id.device_list);
        // the scans find both TVs; the synced cards follow within a few seconds
        for (int i = 0; i < 3000 && devices.getAdapter().getItemCount() < 3; i++) run(10);
        run(3000);

        View screen = main.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        System.out.println("header: " + texts(main.findViewById(R.id.device_name)) + " " + texts(main.findViewById(R.id.device_subtext)));
        System.out.println("device strip: " + texts(devices));
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.main_content_list);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            titles.addAll(texts(cards.getChildAt(i).findViewById(R.id.preview_item_title)));
        }
        System.out.println("home cards: " + titles);

        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/start.png");
    }

    /** Runs the main looper for that many ms of its clock and of real time. */
    private static void run(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The texts that the view and its children show, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
