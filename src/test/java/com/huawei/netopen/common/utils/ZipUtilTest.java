package com.huawei.netopen.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Feedback logs are zipped from the folders that exist; a plug-in package unzips with its folders. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZipUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipsExistingFoldersAndUnzipsThemBack() throws Exception {
        File log = tmp.newFolder("log");
        Files.write(new File(log, "app.log").toPath(), "line".getBytes(StandardCharsets.UTF_8));
        File sub = new File(log, "old");
        assertTrue(sub.mkdir());
        Files.write(new File(sub, "a.log").toPath(), "old line".getBytes(StandardCharsets.UTF_8));
        String zip = new File(tmp.getRoot(), "feedback.zip").getPath();

        assertTrue(ZipUtil.zipDirectorys(Arrays.asList(log.getPath(), new File(tmp.getRoot(), "crash").getPath()), zip));

        File out = tmp.newFolder("out");
        ZipUtil.unzip(zip, out.getPath(), false);
        assertEquals("line", new String(Files.readAllBytes(new File(out, "log/app.log").toPath()), StandardCharsets.UTF_8));
        assertEquals("old line", new String(Files.readAllBytes(new File(out, "log/old/a.log").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(zip).exists());
    }
}
