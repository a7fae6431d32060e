// Stand-in for the platform's temp file cache: files in a folder under java.io.tmpdir,
// the url being the file's path; no timeout is enforced.
package kd.bos.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class TempFileCache {

    private static final File DIR = new File(System.getProperty("java.io.tmpdir"), "tempfilecache");

    public String saveAsUrl(String name, InputStream in, int timeoutSeconds) throws IOException {
        DIR.mkdirs();
        File file = File.createTempFile("cache", "_" + name, DIR);
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file.getPath();
    }

    public InputStream getInputStream(String url) throws IOException {
        return new FileInputStream(url);
    }

    public void remove(String url) {
        new File(url).delete();
    }

}
