/*
 * Exercises AppDataGoogleDriveWrapper end to end against the test's DriveServer. DriveAccount.use
 * points the app's clients at the server, the app's Google signer builds the Drive client for the
 * test account, and the TokenService shadow supplies the token. A single backup name is saved,
 * queried, sized, overwritten, read back and removed. Each step is checked against the server's
 * own list of files. Every wrapper call returns a Task that await polls until it completes.
 */
package com.syladex.fc.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Task;
import com.syladex.fc.domain.entities.UserInformation;
import com.syladex.fc.domain.enums.files.FileType;
import com.syladex.fc.domain.enums.google_drive.BackupFileType;
import com.syladex.fc.domain.services.google_drive.AppDataGoogleDriveWrapper;
import com.syladex.fc.stubs.DriveServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The app's Drive client (built by its signer) saves, finds, reads, replaces and removes a backup in the app-data folder of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriveAccount.TokenService.class)
public class DriveRoundTripTest {

    @Test
    public void backupFileRoundTripThroughTheAppDataFolder() throws Exception {
        // The try-with-resources block closes the server even when an assertion inside it fails.
        try (DriveServer server = new DriveServer()) {
            DriveAccount.use(server);
            AppDataGoogleDriveWrapper drive = new AppDataGoogleDriveWrapper(DriveAccount.app().getProvider().getDomain()
                    .getServices().getGoogleSigner().getGoogleDrive(new UserInformation(DriveAccount.EMAIL, "1")));
            // The same name is used for every call, so the second save has to find the first file
            // and replace it.
            String name = BackupFileType.LXB.getFileName();
            File local = file("first backup");

            assertTrue(await(drive.saveFileAsync(name, local)));
            DriveServer.DriveFile stored = server.byName(name);
            assertEquals("appDataFolder", stored.parents.get(0));
            assertEquals(FileType.LXB.getMimeType(), stored.mimeType);
            assertEquals(stored.id, await(drive.queryFileAsync(name)).getId());
            // The size must equal the local file's length: "first backup" is 12 UTF-8 bytes, so
            // the server has to report 12.
            assertEquals(Long.valueOf(local.length()), await(drive.getFileSizeAsync(name)));

            assertTrue(await(drive.saveFileAsync(name, file("second, longer backup"))));
            // One file after a second save under the same name shows the content was updated in
            // place, not added as a second file.
            assertEquals("updated in place", 1, server.files().size());
            File back = File.createTempFile("read", ".lxb");
            assertTrue(await(drive.readFileAsync(name, back)));
            assertArrayEquals("second, longer backup".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(back.toPath()));

            assertTrue(await(drive.removeFileAsync(name)));
            assertTrue(server.files().isEmpty());
            // Reading a removed file completes successfully with false; it does not fail the Task.
            assertFalse(await(drive.readFileAsync(name, back)));
        }
    }

    private static File file(String text) throws Exception {
        File file = File.createTempFile("backup", ".lxb");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Fails the test if the Task never completes, and turns a failed Task's exception into an
     * AssertionError. Otherwise it returns the Task's result, so a failed Drive call can never
     * pass as a false or null result.
     */
    private static <T> T await(Task<T> task) {
        assertTrue("drive call finished", Settle.until(task::isComplete));
        if (!task.isSuccessful()) throw new AssertionError(task.getException());
        return task.getResult();
    }
}
