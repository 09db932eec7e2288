/*
 * Helpers that bring the game up under Robolectric as a device would and read back the engine's
 * calls. install prepares the package, storage, permission and expansion file, and clears static
 * state and the engine log. start then builds and shows the activity. The engine library writes
 * one line per call to a temp file named by the native-lib.log property, which engine() reads
 * back. Tests call install, or game(), before reading that log, because install empties it.
 */
package com.dorrovo.ironfist;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.GLESSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the game as Android does, and reads what the engine stand-in received.
 */
public final class Launch {
    /**
     * One log file for the whole JVM, created once when the class is loaded and shared by every
     * test.
     */
    public static final File engineLog;

    static {
        try {
            engineLog = File.createTempFile("native-lib", ".log");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The engine library learns where to write its call lines from this property.
        System.setProperty("native-lib.log", engineLog.getPath());
    }

    /**
     * Installs the game: its signing certificate (Robolectric's package has none), mounted storage,
     * the storage permission when granted, and the expansion file when present. The game's static state of an
     * earlier test is reset, as a new process would have it.
     */
    public static Application install(boolean permission, boolean expansionFile) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // A phone's storage is mounted; Robolectric's starts removed
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The game's start reads the package signatures, so one is added to the package info here.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("30820122300d06092a864886f70d01010105000382010f00")};
        if (permission) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (expansionFile) {
            // The file need only exist with some content; three bytes are written.
            File obb = expansionFile(app);
            obb.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(obb)) {
                out.write(new byte[] {1, 2, 3});
            }
        }
        // These static fields would otherwise carry a previous test's state into the next start.
        rlxApplication.valid = false;
        AppActivity.urlOpenPending = false;
        GLESSurfaceView.instance = null;
        clearEngine();
        return app;
    }

    public static File expansionFile(Application app) {
        // The expansion path is Android/obb/<package>/main.3.<package>.obb under external storage.
        return new File(Environment.getExternalStorageDirectory(),
                "Android/obb/" + app.getPackageName() + "/main.3." + app.getPackageName() + ".obb");
    }

    /** Creates, starts, resumes and shows the launcher activity, then runs what it posted. */
    public static ActivityController<IronfistActivity> start() {
        // setup takes the activity through create, start, resume and visible; idle then runs the
        // tasks it posted.
        ActivityController<IronfistActivity> controller = Robolectric.buildActivity(IronfistActivity.class).setup();
        idle();
        return controller;
    }

    /** The game installed with permission and expansion file, and started. */
    public static IronfistActivity game() throws IOException {
        install(true, true);
        return start().get();
    }

    /** Runs the call on a thread of its own, as the engine's thread calls, then the main looper; its answer. */
    public static <T> T onEngineThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // get blocks until the call ends and rethrows its failure wrapped in ExecutionException;
        // the looper is idled only after that, so main-thread posts made by the call have run
        // before returning.
        T answer = task.get();
        idle();
        return answer;
    }

    public static void onEngineThread(Runnable call) throws Exception {
        // Executors.callable turns the Runnable into a call that returns null.
        onEngineThread(Executors.callable(call));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The calls the engine stand-in received since the last clear, one "name(args)" a call. */
    public static List<String> engine() {
        try {
            // An unreadable or missing log reads as no calls, not as an error.
            return Files.readAllLines(engineLog.toPath());
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    /** The received calls of one engine function. */
    public static List<String> engine(String name) {
        List<String> calls = new ArrayList<>();
        for (String call : engine()) {
            // Matching on the name plus "(" keeps one function's calls apart from those of another
            // whose name merely starts the same way.
            if (call.startsWith(name + "(")) {
                calls.add(call);
            }
        }
        return calls;
    }

    public static void clearEngine() {
        try {
            // Truncates the file to zero bytes, so later reads hold only calls made after this
            // point.
            Files.write(engineLog.toPath(), new byte[0]);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
