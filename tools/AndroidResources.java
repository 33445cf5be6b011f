/*
 * Reads a dependency list, turns each AAR line into a record of name, scope and archive path, and
 * unpacks the AARs and their jars into target folders, then runs one aapt package command over the
 * app's resources and the AARs' rewritten resources. A stamp file holding the sorted record list
 * lets a rerun skip unpacking when the list is unchanged. Any change wipes the unpacked AARs and
 * both class folders before everything is unpacked again.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build step (run by Maven in generate-sources): unpacks the AARs listed in target/aar-list.txt,
 * puts their classes on the class path, and runs aapt on the app's and the AARs' resources to make
 * R.java and target/resources.ap_ (read by Robolectric).
 * Usage: java tools/AndroidResources.java BASEDIR TARGET FRAMEWORK_RES_APK
 */
public class AndroidResources {

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        String framework = args[2];
        List<String[]> aars = new ArrayList<>();
        for (String line : Files.readAllLines(target.resolve("aar-list.txt"))) {
            int slash = line.indexOf(":/");
            // Only lines holding both a ":/" path start and an ":aar:" type are kept.
            if (slash < 0 || !line.contains(":aar:")) continue;
            // For "  g:lib:aar:1.2:compile:/m/lib.aar -- x" the fields are [g, lib, aar, 1.2,
            // compile], giving the record {"lib-1.2", "compile", "/m/lib.aar"}, since the path
            // below drops the " -- x" tail.
            String[] coords = line.trim().substring(0, line.trim().indexOf(":/")).split(":");
            String path = line.substring(slash + 1).replaceAll(" -- .*$", "").trim();
            aars.add(new String[]{coords[1] + "-" + coords[3], coords[4], path});
        }
        // Sorting makes the stamp text and the order of the -S folders independent of the list's
        // line order.
        aars.sort(Comparator.comparing(a -> a[0]));

        Path unpacked = target.resolve("aars");
        StringBuilder list = new StringBuilder();
        for (String[] aar : aars) list.append(String.join(" ", aar)).append('\n');
        Path stamp = unpacked.resolve("stamp.txt");
        if (!Files.exists(stamp) || !Files.readString(stamp).equals(list.toString())) {
            delete(unpacked);
            // Jars are unpacked straight into the class folders, so these are cleared too, or
            // classes from a dropped AAR would stay.
            delete(target.resolve("classes"));
            delete(target.resolve("test-classes"));
            for (String[] aar : aars) {
                Path dir = unpacked.resolve(aar[0]);
                unzip(Path.of(aar[2]), dir);
                // Scope "test" goes to test-classes and every other scope to classes.
                Path classes = target.resolve(aar[1].equals("test") ? "test-classes" : "classes");
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs"))) {
                    try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                        s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                    }
                }
                // Jars overwrite each other's files, so a later jar wins on a clash.
                for (Path jar : jars) unzip(jar, classes);
                delete(classes.resolve("META-INF"));
                // Test-scope AARs get no res-fixed folder, so their resources never reach aapt.
                if (Files.isDirectory(dir.resolve("res")) && !aar[1].equals("test")) {
                    rewriteRes(dir.resolve("res"), dir.resolve("res-fixed"));
                }
            }
            // Needed when the list is empty, as no unzip has created the folder.
            Files.createDirectories(unpacked);
            // Written last, so a failure during unpacking leaves no stamp and the next run
            // rebuilds.
            Files.writeString(stamp, list.toString());
        }

        // The app's res is the first -S folder, followed by each AAR's res-fixed in sorted order.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", framework,
                "-J", target.resolve("generated-sources/r").toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>();
        for (String[] aar : aars) {
            Path dir = unpacked.resolve(aar[0]);
            if (Files.isDirectory(dir.resolve("res-fixed"))) {
                cmd.add("-S");
                cmd.add(dir.resolve("res-fixed").toString());
            }
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (!aar[1].equals("test") && Files.exists(manifest)) {
                // Only the first package attribute in the manifest is used, and a package already
                // collected is not added twice.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
            }
        }
        cmd.add("--extra-packages");
        // With no AAR packages this value is an empty string.
        cmd.add(String.join(":", packages));
        Files.createDirectories(target.resolve("generated-sources/r"));
        // inheritIO sends aapt's output to this process's console; a non-zero exit ends the build
        // with status 1.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            System.err.println("aapt failed");
            System.exit(1);
        }
    }

    /** Copies an AAR's res folder with the rewrites that aapt v1 needs. */
    static void rewriteRes(Path from, Path to) throws IOException {
        // Files.walk visits a folder before its contents, so each output folder exists before its
        // files are written.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path out = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(out);
                } else if (file.toString().endsWith(".xml")) {
                    String xml = Files.readString(file, StandardCharsets.UTF_8);
                    // In values folders, e.g. <id name="a"/> becomes <item type="id" name="a"/>,
                    // and an attr named android:x loses its format whichever attribute comes
                    // first.
                    if (file.getParent().getFileName().toString().startsWith("values")) {
                        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                        xml = xml.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"\\s*/>", "<attr name=\"$1\"/>");
                        xml = xml.replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"\\s*/>", "<attr name=\"$1\"/>");
                    } else {
                        // In other XML every "@id/ reference becomes "@+id/, so the id is created
                        // where it is used.
                        xml = xml.replace("\"@id/", "\"@+id/");
                    }
                    Files.writeString(out, xml, StandardCharsets.UTF_8);
                } else {
                    // Non-XML files are copied byte for byte.
                    Files.copy(file, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Extracts every entry under dir, creating parent folders for files whose folder has no entry
     * of its own, and replacing files already there.
     */
    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipFile zf = new ZipFile(zip.toFile())) {
            for (ZipEntry e : java.util.Collections.list(zf.entries())) {
                Path out = dir.resolve(e.getName()).normalize();
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                    continue;
                }
                Files.createDirectories(out.getParent());
                try (InputStream in = zf.getInputStream(e)) {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void delete(Path path) throws IOException {
        if (!Files.exists(path)) return;
        try (Stream<Path> s = Files.walk(path)) {
            // Reverse order puts children before their parents, so each folder is already empty
            // when it is deleted.
            s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}
