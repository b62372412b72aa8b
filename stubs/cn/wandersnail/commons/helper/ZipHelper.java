// Stand-in for the maker's commons library (cn.wandersnail.commons.helper.ZipHelper), not served:
// packs files and folders into a zip file with java.util.zip.
package cn.wandersnail.commons.helper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipHelper {
    private ZipHelper() {
    }

    /**
     * Starts a zip job.
     */
    public static ZipExecutor zip() {
        return new ZipExecutor();
    }

    public static final class ZipExecutor {
        private final List<File> sourceFiles = new ArrayList<>();
        private boolean replace;
        private int level = Deflater.DEFAULT_COMPRESSION;
        private String targetDir;
        private String targetName;

        private ZipExecutor() {
        }

        /**
         * A file, or a folder that goes in with its contents under its own name.
         */
        public ZipExecutor addSourceFile(@NonNull File file) {
            sourceFiles.add(file);
            return this;
        }

        /**
         * Whether an existing target file is overwritten; if not, a numbered name is taken.
         */
        public ZipExecutor setReplace(boolean replace) {
            this.replace = replace;
            return this;
        }

        /**
         * Compression level, 0 to 9 (java.util.zip.Deflater).
         */
        public ZipExecutor setLevel(int level) {
            this.level = level;
            return this;
        }

        /**
         * The folder and the name (without ".zip") of the zip file.
         */
        public ZipExecutor setTarget(@NonNull String dirPath, @NonNull String name) {
            this.targetDir = dirPath;
            this.targetName = name;
            return this;
        }

        /**
         * Writes the zip file; null when there is nothing to pack, no target or an I/O failure.
         */
        @Nullable
        public File execute() {
            if (sourceFiles.isEmpty() || targetDir == null || targetName == null) {
                return null;
            }
            File dir = new File(targetDir);
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            File target = new File(dir, targetName + ".zip");
            if (!replace) {
                for (int i = 1; target.exists(); i++) {
                    target = new File(dir, targetName + "(" + i + ").zip");
                }
            }
            try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(target)))) {
                zos.setLevel(level);
                for (File file : sourceFiles) {
                    if (!file.exists()) {
                        continue;
                    }
                    put(zos, file, file.getName());
                }
            } catch (IOException | IllegalArgumentException e) {
                target.delete();
                return null;
            }
            return target;
        }

        private static void put(ZipOutputStream zos, File file, String entryName) throws IOException {
            if (file.isDirectory()) {
                zos.putNextEntry(new ZipEntry(entryName + "/"));
                zos.closeEntry();
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        put(zos, child, entryName + "/" + child.getName());
                    }
                }
            } else {
                zos.putNextEntry(new ZipEntry(entryName));
                try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        zos.write(buf, 0, len);
                    }
                }
                zos.closeEntry();
            }
        }
    }
}
