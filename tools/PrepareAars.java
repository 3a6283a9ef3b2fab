/*
 * Build step (run by pom.xml in generate-sources with the JDK's single-file launcher): Maven puts no
 * AAR on a class path, so this program unpacks every AAR dependency, jetifies the ones still built
 * on android.support, copies their classes into target/classes (test-only AARs into
 * target/test-classes) and into target/aar-classes for kotlinc, then runs Debian's aapt once for
 * the app and every library package. aapt writes R.java under target/generated-sources/r and the
 * resource package that Robolectric reads through test_config.properties.
 *
 * Arguments: basedir, target dir, runtime AAR list, test AAR list, framework-res.apk.
 */

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class PrepareAars {

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = Paths.get(args[1]);
        Set<String> runtime = readList(Paths.get(args[2]));
        Set<String> test = readList(Paths.get(args[3]));
        String frameworkRes = args[4];

        Path unpacked = target.resolve("aars");
        Path aarClasses = target.resolve("aar-classes");
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Files.createDirectories(unpacked);

        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        Set<String> all = new LinkedHashSet<>(runtime);
        all.addAll(test);
        for (String aarName : all) {
            Path aar = Paths.get(aarName);
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            if (usesOnlySupportLibrary(aar)) {
                Path jetified = unpacked.resolve(name + "-jetified.aar");
                jetify(aar, jetified);
                aar = jetified;
            }
            Path dir = unpacked.resolve(name);
            deleteTree(dir);
            unzip(aar, dir);
            boolean testOnly = !runtime.contains(aarName);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) {
                jars.add(dir.resolve("classes.jar"));
            }
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (DirectoryStream<Path> libs = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                    libs.forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                unzipClasses(jar, testOnly ? testClasses : classes);
                if (!testOnly) {
                    unzipClasses(jar, aarClasses);
                }
            }
            Path manifest = dir.resolve("AndroidManifest.xml");
            Path res = dir.resolve("res");
            if (!testOnly && Files.exists(manifest) && Files.isDirectory(res) && hasFiles(res)) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
                if (m.find()) {
                    packages.add(m.group(1));
                }
                fixLibraryResources(res);
                resDirs.add(res);
            }
        }

        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        Path apk = target.resolve("resources.ap_");
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes, "-J", rDir.toString(), "-F", apk.toString()));
        Path appRes = base.resolve("src/main/res");
        if (Files.isDirectory(appRes)) {
            cmd.add("-S");
            cmd.add(appRes.toString());
        }
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        packages.remove("cz.fenviren.ecoparkingcz");
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Properties p = new Properties();
        p.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
        p.setProperty("android_merged_manifest", base.resolve("src/main/AndroidManifest.xml").toAbsolutePath().toString());
        p.setProperty("android_custom_package", "cz.fenviren.ecoparkingcz");
        if (Files.isDirectory(assets)) {
            p.setProperty("android_merged_assets", assets.toAbsolutePath().toString());
        }
        try (OutputStream out = Files.newOutputStream(config)) {
            p.store(out, null);
        }
    }

    private static Set<String> readList(Path file) throws IOException {
        Set<String> set = new LinkedHashSet<>();
        if (Files.exists(file)) {
            for (String s : new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim().split(File.pathSeparator)) {
                if (!s.isEmpty()) {
                    set.add(s);
                }
            }
        }
        return set;
    }

    /** True when the AAR's classes name android/support/ and none name androidx/. */
    private static boolean usesOnlySupportLibrary(Path aar) throws IOException {
        boolean support = false;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            ZipEntry entry = zip.getEntry("classes.jar");
            if (entry == null) {
                return false;
            }
            try (ZipInputStream in = new ZipInputStream(zip.getInputStream(entry))) {
                ZipEntry e;
                while ((e = in.getNextEntry()) != null) {
                    if (!e.getName().endsWith(".class")) {
                        continue;
                    }
                    String text = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
                    if (text.contains("androidx/")) {
                        return false;
                    }
                    support |= text.contains("android/support/");
                }
            }
        }
        return support;
    }

    private static void jetify(Path from, Path to) throws Exception {
        // Called by reflection, so that this file compiles with the JDK alone.
        Class<?> parser = Class.forName("com.android.tools.build.jetifier.core.config.ConfigParser");
        Object config = parser.getMethod("loadDefaultConfig").invoke(parser.getField("INSTANCE").get(null));
        Class<?> processorClass = Class.forName("com.android.tools.build.jetifier.processor.Processor");
        Object companion = processorClass.getField("Companion").get(null);
        Class<?> configClass = Class.forName("com.android.tools.build.jetifier.core.config.Config");
        Object processor = companion.getClass().getMethod("createProcessor3", configClass, boolean.class,
                boolean.class, boolean.class, boolean.class, boolean.class, String.class)
                .invoke(companion, config, false, false, true, false, true, null);
        Class<?> mapping = Class.forName("com.android.tools.build.jetifier.processor.FileMapping");
        Object files = Collections.singleton(mapping.getConstructor(File.class, File.class)
                .newInstance(from.toFile(), to.toFile()));
        Files.deleteIfExists(to);
        processorClass.getMethod("transform", Set.class, boolean.class).invoke(processor, files, true);
    }

    /** aapt v1 can't read a few newer forms: rewrite them in the unpacked copy. */
    private static void fixLibraryResources(Path res) throws IOException {
        try (java.util.stream.Stream<Path> files = Files.walk(res)) {
            for (Path f : (Iterable<Path>) files.filter(x -> x.toString().endsWith(".xml"))::iterator) {
                String s = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
                String t = s;
                if (f.getParent().getFileName().toString().startsWith("values")) {
                    t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    t = t.replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                            .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
                } else {
                    t = t.replace("\"@id/", "\"@+id/");
                }
                if (!t.equals(s)) {
                    Files.write(f, t.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
    }

    private static boolean hasFiles(Path dir) throws IOException {
        try (java.util.stream.Stream<Path> files = Files.walk(dir)) {
            return files.anyMatch(Files::isRegularFile);
        }
    }

    private static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir)) {
                    continue;
                }
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void unzipClasses(Path jar, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir)) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (java.util.stream.Stream<Path> files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
