/* Stand-in for the host platform's file storage: keeps files under the folder of system property file.dir. */
package kd.bos.fileservice;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FileService {
    private static Path root() {
        return Paths.get(System.getProperty("file.dir", System.getProperty("java.io.tmpdir") + File.separator + "nocode-files"));
    }

    /** Stores the bytes under the path and answers where they are. */
    public static String upload(String path, byte[] data) {
        try {
            Path file = root().resolve(path);
            Files.createDirectories(file.getParent());
            Files.write(file, data);
            return file.toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
