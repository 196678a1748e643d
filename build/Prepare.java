/*
 * Turns the AARs in target/aars into inputs a plain JVM test build can use. unpackAars unzips each
 * AAR once under target/aar, copies its jars' classes onto the output class path and patches its
 * resource XML through rewriteRes, collecting resource folders and per-package R.txt symbols as it
 * goes. main then runs one aapt package over the app and library resources, which yields
 * resources.ap_, R sources and a merged R.txt. writeLibraryR has to come after that run, since
 * every value it writes comes from the merged R.txt.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by the pom (JDK only): unpacks the AARs that Maven copied to target/aars onto the
 * class path, links the app's and the AARs' resources with aapt, writes the R classes and Robolectric's
 * test config.
 * Arguments: project dir, framework-res.apk.
 */
public class Prepare {
    /**
     * Written into the test config; writeLibraryR also skips any library with this package.
     */
    static final String APP_PACKAGE = "com.obvorio.apps";
    /**
     * Colon-separated, the form --extra-packages takes; aapt writes an R class for each of these,
     * so writeLibraryR never generates one for them.
     */
    static final String EXTRA_PACKAGES =
            "com.app.autocallrecorder:engine.app:com.calldorado.android:com.appnext:com.facebook:com.applovin.mediation";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        String frameworkRes = args[1];
        Path target = base.resolve("target");

        List<Path> aarRes = new ArrayList<>();
        // Maps a library package to the R.txt lines of every AAR declaring it; AARs sharing a
        // package merge into one set with duplicates dropped.
        Map<String, Set<String>> libSymbols = new TreeMap<>();
        unpackAars(target, aarRes, libSymbols);
        Path rDir = target.resolve("generated-sources/r");
        // Emptied first so R classes of AARs no longer present do not stay on the source path.
        deleteTree(rDir);
        Files.createDirectories(rDir);
        Path rtxt = target.resolve("rtxt");
        Files.createDirectories(rtxt);
        // Created empty so android_merged_assets names a folder that exists.
        Files.createDirectories(target.resolve("assets"));
        Path apk = target.resolve("resources.ap_");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes, "-J", rDir.toString(), "--extra-packages", EXTRA_PACKAGES,
                "-F", apk.toString(), "--output-text-symbols", rtxt.toString()));
        Path appRes = base.resolve("src/main/res");
        // The app may have no res folder; the AAR folders follow in the sorted order unpackAars
        // found them in.
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (Path r : aarRes) { cmd.add("-S"); cmd.add(r.toString()); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO shows aapt's errors on the build console; a non-zero exit stops the step
        // before any library R is written from an older R.txt.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        writeLibraryR(rDir, rtxt.resolve("R.txt"), libSymbols);

        Path cfg = target.resolve("test-config/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // The manifest is the app's own file: no library manifest is merged into it.
        Files.writeString(cfg, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_merged_assets=" + target.resolve("assets") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    static void unpackAars(Path target, List<Path> aarRes, Map<String, Set<String>> libSymbols) throws IOException {
        Path aars = target.resolve("aars");
        if (!Files.isDirectory(aars)) return;
        List<Path> list;
        // Sorted by file name, so the class copy order and the -S order are the same on every run.
        try (Stream<Path> s = Files.list(aars)) { list = s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
        for (Path aar : list) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            // androidx.test AARs only supply test classes: they go to test-classes, and the
            // continue below leaves out their resources and symbols.
            boolean testOnly = name.startsWith("androidx.test");
            Path dir = target.resolve("aar").resolve(name);
            // The marker is created only after unzipping, copying and rewriting finish, so an
            // interrupted unpack has no marker and is wiped and redone next run.
            Path done = dir.resolve(".done");
            if (!Files.exists(done)) {
                deleteTree(dir);
                unzip(aar, dir);
                Path classes = target.resolve(testOnly ? "test-classes" : "classes");
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs")))
                    try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add); }
                for (Path jar : jars) unzip(jar, classes);
                // Inside the marker check, so patched files are never patched a second time.
                if (Files.isDirectory(dir.resolve("res"))) rewriteRes(dir.resolve("res"));
                Files.createFile(done);
            }
            if (testOnly) continue;
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && hasFiles(res)) aarRes.add(res);
            Path manifest = dir.resolve("AndroidManifest.xml");
            Path r = dir.resolve("R.txt");
            if (Files.exists(manifest) && Files.exists(r)) {
                // The package is the first package="..." match in the manifest text, found without
                // parsing XML; with no match the AAR's symbols are dropped.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find()) libSymbols.computeIfAbsent(m.group(1), k -> new TreeSet<>()).addAll(Files.readAllLines(r));
            }
        }
    }

    /** Rewrites that aapt v1 needs to read resources of newer AARs. */
    static void rewriteRes(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()); }
        for (Path f : files) {
            String text = Files.readString(f);
            String out;
            // In values folders, <id name="x"/> becomes <item type="id" name="x"/>, the format
            // attribute is stripped from <attr> entries naming an android: attribute in either
            // attribute order, and empty android:lStar declarations are deleted.
            if (f.getParent().getFileName().toString().startsWith("values")) {
                out = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"")
                        .replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
            } else {
                // Elsewhere every "@id/ reference becomes "@+id/, so aapt creates an id that a
                // layout uses but no values file declares.
                out = text.replace("\"@id/", "\"@+id/");
            }
            if (!out.equals(text)) Files.writeString(f, out);
        }
    }

    /** Each AAR's R, from its R.txt with the values of the linked app, as the Android Gradle plugin does. */
    static void writeLibraryR(Path rDir, Path appRtxt, Map<String, Set<String>> libSymbols) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(appRtxt)) {
            String[] parts = line.split(" ", 4);
            // Splits into Java type, resource type, name and value; the limit of 4 keeps spaces
            // inside the value, as in int[] lists.
            if (parts.length == 4) values.put(parts[1] + " " + parts[2], line);
        }
        Set<String> appPackages = new HashSet<>(Arrays.asList(EXTRA_PACKAGES.split(":")));
        appPackages.add(APP_PACKAGE);
        for (Map.Entry<String, Set<String>> e : libSymbols.entrySet()) {
            if (appPackages.contains(e.getKey())) continue;
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : e.getValue()) {
                String[] parts = line.split(" ", 4);
                if (parts.length < 4) continue;
                String key = parts[1] + " " + parts[2];
                String linked = values.get(key);
                // For this one styleable name only, the merged ColorStateListItem_lStar entry
                // stands in when there is no android_ form.
                if (linked == null && key.equals("styleable ColorStateListItem_android_lStar"))
                    linked = values.get("styleable ColorStateListItem_lStar");
                // A symbol missing from the merged R.txt gets no field in the library's R.
                if (linked == null) continue;
                String[] lp = linked.split(" ", 4);
                // int[] values are brace lists such as { 1, 2 }, turned into new int[] { 1, 2 };
                // the Java type also comes from the merged line.
                String value = lp[0].equals("int[]") ? "new int[] " + lp[3] : lp[3];
                // Static but not final, so the fields are not compile-time constants and library
                // code reads their values at run time.
                types.computeIfAbsent(parts[1], k -> new StringBuilder())
                        .append("    public static ").append(lp[0]).append(' ').append(parts[2])
                        .append(" = ").append(value).append(";\n");
            }
            StringBuilder src = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> t : types.entrySet())
                src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
            src.append("}\n");
            // Package a.b gives rDir/a/b/R.java.
            Path out = rDir.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, src);
        }
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entries whose normalized path lands outside to, such as names with ../, are
                // skipped.
                Path out = to.resolve(e.getName()).normalize();
                if (!out.startsWith(to)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                // A zip need not list its folders as entries, so parents are made for each file;
                // copy reads only the current entry and overwrites existing files.
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order puts every child before its parent, so each folder is already
            // empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
