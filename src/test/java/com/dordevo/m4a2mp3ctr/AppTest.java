package com.dordevo.m4a2mp3ctr;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dordevo.m4a2mp3ctr.activity.M4a_M4ALIstActivity;
import com.dordevo.m4a2mp3ctr.adapter.M4a_Mp3Adapter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import mediastore.MediaStoreStandIn;

/** What every screen's test shares: the MediaStore stand-in, files of a given size and age, taps as on a device. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected PausedExecutorService background = new PausedExecutorService();

    @Before
    public void host() throws ReflectiveOperationException {
        // One shared storage as on a device, where the public Music directory lies under the external storage directory.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // FileProvider keeps its roots for the process, while each test has a storage directory of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        ShadowPausedAsyncTask.overrideExecutor(background);
        M4a_M4ALIstActivity.checkedList = new ArrayList<>();
        M4a_Mp3Adapter.multiSelect = 0;
        M4a_Mp3Adapter.selectAll = 0;
        M4a_Mp3Adapter.deleteMp3.clear();
    }

    /** A file of that many bytes under the external storage directory, modified that many hours ago. */
    protected static File file(String path, int bytes, int hoursAgo) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
        file.setLastModified(System.currentTimeMillis() - hoursAgo * 3600_000L);
        return file;
    }

    /** Runs the AsyncTasks and what they post to the main thread, then lets a second pass: the screens ignore a tap within a second of the last. */
    protected void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A user's tap: the adapters act only on pressed views, as on a device. */
    protected static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }
}
