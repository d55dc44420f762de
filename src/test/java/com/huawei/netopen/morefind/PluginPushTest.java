package com.huawei.netopen.morefind;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.common.view.SlipSwitchView;
import com.huawei.netopen.morefind.appdebug.PluginOnekeyUploadConfigActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The developer's one-key plugin push: switched on in its settings screen, a PC on the allowed address pushes a file. */
@RunWith(RobolectricTestRunner.class)
public class PluginPushTest {
    @Test
    public void theAllowedPcPushesAPluginFile() throws Exception {
        // The port is free at the moment it is picked; freePort has already closed its socket, so
        // the app can bind that number.
        int port = freePort();
        SlipSwitchView onOff = switchOn(port);
        try {
            byte[] body = "<html>demo</html>".getBytes(StandardCharsets.UTF_8);
            // The header's size matches the body exactly, 17 bytes, so the server reads the whole
            // file.
            String reply = push("action=upload;appDir=demo;fileName=index.html;size=" + body.length, body, port);
            assertEquals("success", reply);
            // The file lands at appDir/fileName under the plugin folder.
            assertArrayEquals(body, Files.readAllBytes(new File(PluginManager.getPluginDir(), "demo/index.html").toPath()));
            // nothing is written outside the plugin folder
            assertEquals("failed", push("action=upload;appDir=../..;fileName=x.html;size=1", new byte[] {1}, port));
        } finally {
            // Toggles the switch back off even when an assert failed, so a later test can start
            // its own server on a new port.
            toggle(onOff);
        }
    }

    @Test
    public void aPushCutShortIsReportedAsFailed() throws Exception {
        int port = freePort();
        SlipSwitchView onOff = switchOn(port);
        try {
            // the PC's connection ends after 17 of the 100 bytes its header declares
            byte[] body = "<html>demo</html>".getBytes(StandardCharsets.UTF_8);
            // The server expects 100 bytes after the header, but the half-close after 17 ends the
            // stream early.
            assertEquals("failed", push("action=upload;appDir=demo;fileName=cut.html;size=100", body, port));
        } finally {
            toggle(onOff);
        }
    }

    private static int freePort() throws Exception {
        // Port 0 lets the operating system choose; try-with-resources closes the socket before the
        // number is returned.
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    /** Saves the port and the PC's address, opens the settings screen and switches the server on. */
    private static SlipSwitchView switchOn(int port) {
        // All three preferences are set before the screen opens, so the screen finds them already
        // in place.
        BaseSharedPreferences.setString("familyID", "2001");
        BaseSharedPreferences.setString("appdebug_local_port", String.valueOf(port));
        BaseSharedPreferences.setString("appdebug_remote_ip", "127.0.0.1");
        Activity config = Screens.open(new Intent(RuntimeEnvironment.getApplication(), PluginOnekeyUploadConfigActivity.class));
        SlipSwitchView onOff = (SlipSwitchView) config.findViewById(R.id.ssv_set_onekey_upload);
        toggle(onOff);
        // Gives the server 500 ms to come up before the test's first connection.
        Screens.run(500);
        return onOff;
    }

    private static void toggle(SlipSwitchView view) {
        // Drives the switch by touch: a down, then an up 50 ms later, both at point (1,1).
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** What the PC tool sends: a 1024-byte header, then the file. */
    private static String push(String header, byte[] body, int port) throws Exception {
        try (Socket s = new Socket("127.0.0.1", port)) {
            OutputStream out = s.getOutputStream();
            // The array starts zeroed, so every byte after the header text is 0. A header longer
            // than 1024 bytes makes arraycopy throw.
            byte[] head = new byte[1024];
            byte[] h = header.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(h, 0, head, 0, h.length);
            out.write(head);
            out.write(body);
            out.flush();
            // The half-close marks the end of the upload while the input stays open for the reply.
            s.shutdownOutput();
            InputStream in = s.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // Reads until the server closes the connection, so the reply is its whole answer, such
            // as "success" or "failed".
            for (int b; (b = in.read()) != -1;) {
                reply.write(b);
            }
            return reply.toString("UTF-8");
        }
    }
}
