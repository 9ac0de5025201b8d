/*
 * Prepares the Android side of the build from main. main fills the static argument map and the
 * target and work paths, which unpack and stableIds read later, so it must run first. Each
 * compile-scope AAR passes through unpack, copyClasses and findInlinedStyleables. The string
 * constants found in its classes decide which extra R packages aapt2 writes and which styleables
 * need pinned attr IDs, and compileRes turns its res folder into a flat archive. ManifestMerge
 * then builds the manifest, aapt2 link runs once, and stableIds reads that link's R.txt to decide
 * whether a second link is needed. Unpacked AARs and compiled AAR resources are reused across
 * runs.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Android resource/AAR preparation for a plain Maven build (no Android SDK, no Gradle).
 *
 * Run by maven-antrun-plugin (Ant java task, sourcefile=, fork) in generate-sources, after
 * maven-dependency-plugin:build-classpath wrote the AAR lists. It:
 *  1. unpacks every AAR (jetifying first those whose classes still use the old support library),
 *  2. copies classes.jar + libs/*.jar contents into target/classes (compile-scope AARs) or
 *     target/test-classes (test-only AARs, e.g. androidx.test:monitor from Robolectric),
 *  3. merges the library manifests into target/android/AndroidManifest.xml (minimal merger),
 *  4. compiles each AAR's res/ and the app's res/ with aapt2, links them against the API-29
 *     framework-res.apk into a resource apk, and writes R.java for the app package plus every
 *     package whose R class is referenced by library classes; attrs of old
 *     AARs that inlined their R.styleable indices are pinned with --stable-ids,
 *  5. writes com/android/tools/test_config.properties for Robolectric (binary resources).
 *
 * Arguments: key=value pairs (see main).
 */
public class AndroidPrep {
    /**
     * Arguments parsed by main from key=value pairs. arg reads them with a default, so a key that
     * was not passed falls back silently.
     */
    static Map<String, String> a = new HashMap<>();
    /**
     * Set by main before any AAR is unpacked; unpack and stableIds write under work, so calling
     * them before main gives a null path.
     */
    static Path target, work;

    public static void main(String[] args) throws Exception {
        for (String s : args) {
            int i = s.indexOf('=');
            a.put(s.substring(0, i), s.substring(i + 1));
        }
        Path base = Paths.get(arg("basedir", ".")).toAbsolutePath();
        target = base.resolve(arg("target", "target"));
        work = target.resolve("android");
        Path manifest = base.resolve(arg("manifest", "src/main/AndroidManifest.xml"));
        Path res = base.resolve(arg("res", "src/main/res"));
        Path assets = base.resolve(arg("assets", "src/main/assets"));
        Path framework = Paths.get(arg("framework", "/usr/share/android-framework-res/framework-res.apk"));
        String aapt2 = arg("aapt2", "aapt2");
        Path genDir = base.resolve(arg("gen", "target/generated-sources/r"));
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Files.createDirectories(work);

        List<Path> mainAars = readList(work.resolve("aar-compile.txt"));
        List<Path> testAars = readList(work.resolve("aar-test.txt"));
        // An AAR on both lists is handled once, as a compile AAR: its classes go to target/classes
        // and its res is linked.
        testAars.removeAll(mainAars);

        // A TreeSet keeps the package names sorted, so the --extra-packages argument comes out in
        // the same order on every run.
        Set<String> rPackages = new TreeSet<>();
        List<Path> flats = new ArrayList<>();          // compiled res, highest priority first
        Map<String, List<String>> inlined = new LinkedHashMap<>();  // styleable -> attr order
        List<Path> libManifests = new ArrayList<>();
        for (Path aar : mainAars) {
            Path dir = unpack(aar);
            if (Files.exists(dir.resolve("AndroidManifest.xml"))) libManifests.add(dir.resolve("AndroidManifest.xml"));
            // The returned constants are the class-pool strings of every copied class. They feed
            // both the R-package scan below and the inlined-styleable check.
            Set<String> utf8 = copyClasses(dir, classes);
            for (String c : utf8) {
                Matcher m = R_CLASS.matcher(c);
                // A constant such as com/lib/x/R$styleable gives the package com.lib.x. Every
                // package whose R class a library references gets its own R.java.
                if (m.matches()) rPackages.add(m.group(1).replace('/', '.'));
            }
            findInlinedStyleables(dir, utf8, inlined);
            Path r = dir.resolve("res");
            // A res folder holding only empty subfolders is skipped, so no flat archive is made or
            // linked for it.
            if (Files.isDirectory(r) && hasFiles(r)) {
                // The archive is named after the unpacked AAR folder. compileRes reuses an
                // existing one, so each AAR is compiled once across runs.
                flats.add(compileRes(aapt2, r, work.resolve("flat").resolve(dir.getFileName() + ".zip")));
            }
        }
        for (Path aar : testAars) {
            copyClasses(unpack(aar), testClasses);   // test-only AARs: classes only, no res
        }

        String pkg = manifestPackage(manifest);
        // Only the exact value false turns merging off. Any other value, or none, links against
        // the merged manifest in the work folder.
        if (!"false".equals(arg("mergeManifests", "true"))) {
            manifest = ManifestMerge.merge(manifest, libManifests, pkg, work.resolve("AndroidManifest.xml"));
        }
        // The framework R class comes from the framework apk and is not generated. The app package
        // already gets its R.java through --java as the manifest package, so listing it again is
        // not needed.
        rPackages.remove("android");
        rPackages.remove(pkg);

        // link: aapt2 -R overlays, the last one given wins => lowest priority first, app last
        Path appFlat = compileRes(aapt2, res, work.resolve("flat-app.zip"), true);
        Path apk = work.resolve("resources.ap_");
        List<String> cmd = new ArrayList<>(List.of(aapt2, "link", "-o", apk.toString(),
                "-I", framework.toString(), "--manifest", manifest.toString(),
                "--auto-add-overlay", "--java", genDir.toString(),
                "--output-text-symbols", work.resolve("R.txt").toString()));
        if (!rPackages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", rPackages));
        }
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        // flats are reversed so that the first AAR's -R comes last among the libraries. With flats
        // A, B, C the order is -R C -R B -R A, then the app's archive, so the app wins over A, and
        // A over B and C.
        List<Path> rev = new ArrayList<>(flats);
        Collections.reverse(rev);
        for (Path f : rev) {
            cmd.add("-R");
            cmd.add(f.toString());
        }
        if (appFlat != null) {
            cmd.add("-R");
            cmd.add(appFlat.toString());
        }
        // This first link also writes R.txt, whose attr IDs stableIds needs to tell whether a
        // second link is needed.
        link(cmd, genDir);
        // Old AARs (built ~2014) have R.styleable *indices* inlined as constants in their classes
        // (e.g. cn.pedant.SweetAlert's Rotate3dAnimation). aapt2 numbers attrs alphabetically,
        // so those indices would point at the wrong attrs: pin the attrs' IDs in the library's
        // original order with --stable-ids and link again.
        Path stable = stableIds(pkg, inlined, work.resolve("R.txt"));
        // The same command is run again with --stable-ids added. link clears genDir first, so only
        // the R.java files of this second link remain.
        if (stable != null) {
            cmd.add("--stable-ids");
            cmd.add(stable.toString());
            link(cmd, genDir);
        }

        // Robolectric (4.18.1 reads exactly these three keys) -- binary resources mode
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // These keys point Robolectric at the merged manifest, the linked resource apk and the app
        // package, so tests load resources from the apk just built.
        Properties p = new Properties();
        p.setProperty("android_merged_manifest", manifest.toString());
        p.setProperty("android_resource_apk", apk.toString());
        p.setProperty("android_custom_package", pkg);
        try (Writer w = Files.newBufferedWriter(cfg)) {
            p.store(w, "written by tools/AndroidPrep.java");
        }
        System.out.println("[android-prep] " + mainAars.size() + " AARs (+" + testAars.size()
                + " test-only), " + flats.size() + " with res; R packages: " + pkg + " " + rPackages);
    }

    static void link(List<String> cmd, Path genDir) throws Exception {
        // The folder is emptied before each link, so R.java files from an earlier run or from the
        // first link cannot outlive the current one.
        deleteTree(genDir);
        Files.createDirectories(genDir);
        run(cmd);
    }

    /**
     * The package part is one or more slash-separated Java identifiers before /R$ and a lowercase
     * class kind, such as attr, id or styleable.
     */
    static final Pattern R_CLASS = Pattern.compile("([A-Za-z_][A-Za-z0-9_]*(?:/[A-Za-z_][A-Za-z0-9_]*)*)/R\\$[a-z]+");

    /** styleables whose array the classes use but none of whose index fields (=> inlined). */
    static void findInlinedStyleables(Path dir, Set<String> utf8, Map<String, List<String>> out)
            throws IOException {
        // An AAR without R.txt contributes no styleables.
        Path rtxt = dir.resolve("R.txt");
        if (!Files.exists(rtxt)) return;
        Map<String, String> attrById = new HashMap<>();
        Map<String, List<String>> arrays = new LinkedHashMap<>();
        Set<String> indexFields = new HashSet<>();
        for (String l : Files.readAllLines(rtxt)) {
            // The split is limited to four fields so that an int[] line keeps its whole brace list
            // in the fourth field. A line such as int attr foo 0x7f010003 maps the lowercased ID
            // to foo.
            String[] f = l.trim().split("\\s+", 4);
            if (f.length < 4) continue;
            if (f[0].equals("int") && f[1].equals("attr")) attrById.put(f[3].toLowerCase(), f[2]);
            if (f[0].equals("int") && f[1].equals("styleable")) indexFields.add(f[2]);
            if (f[0].equals("int[]") && f[1].equals("styleable")) {
                List<String> ids = new ArrayList<>();
                // The IDs are lowercased, as the attr map keys are, so the hex IDs compare equal
                // whatever their case.
                for (String id : f[3].replaceAll("[{}\\s]", "").split(",")) if (!id.isEmpty()) ids.add(id.toLowerCase());
                arrays.put(f[2], ids);
            }
        }
        for (var e : arrays.entrySet()) {
            String name = e.getKey();
            // A styleable counts as inlined when a class names its array but no class names any
            // NAME_attr index field. This is how a class looks when the index was compiled in as a
            // constant.
            if (!utf8.contains(name)) continue;
            boolean indexUsed = false;
            for (String f : indexFields) {
                if (f.startsWith(name + "_") && utf8.contains(f)) { indexUsed = true; break; }
            }
            if (indexUsed) continue;
            List<String> attrs = new ArrayList<>();
            for (String id : e.getValue()) {
                String n = attrById.get(id);
                // Only IDs listed as attrs in this library's R.txt get a name, so other IDs, such
                // as framework attrs, are left out of the pinned list.
                if (n != null) attrs.add(n);          // framework attrs (0x01...) keep their order
            }
            // With a single attr the inlined index is 0 however IDs are assigned, so only
            // styleables of two or more attrs are kept.
            if (attrs.size() > 1) out.put(name, attrs);
        }
    }

    static Path stableIds(String pkg, Map<String, List<String>> inlined, Path rtxt) throws IOException {
        if (inlined.isEmpty()) return null;
        Map<String, Long> id = new HashMap<>();
        long max = 0;
        for (String l : Files.readAllLines(rtxt)) {
            String[] f = l.trim().split("\\s+");
            if (f.length == 4 && f[0].equals("int") && f[1].equals("attr")) {
                // Long.decode reads the 0x-prefixed IDs. max ends as the highest attr ID in the
                // app's R.txt, and pinned IDs are numbered above it.
                long v = Long.decode(f[3]);
                id.put(f[2], v);
                max = Math.max(max, v);
            }
        }
        List<String> bad = new ArrayList<>();
        for (var e : inlined.entrySet()) {
            List<String> attrs = e.getValue();
            for (int i = 1; i < attrs.size(); i++) {
                // A styleable is kept as it is when its attrs' IDs already rise in the library's
                // order. An attr missing from R.txt counts as 0. Example: with the order [b, a], b
                // = 0x7f010001 and a = 0x7f010000, the first pair is not rising, so the styleable
                // is pinned.
                if (id.getOrDefault(attrs.get(i - 1), 0L) >= id.getOrDefault(attrs.get(i), 0L)) {
                    bad.add(e.getKey());
                    break;
                }
            }
        }
        if (bad.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        Set<String> done = new HashSet<>();
        for (String s : bad) {
            for (String attr : inlined.get(s)) {
                // Attrs are pinned in library order with IDs rising from max + 1. In the example,
                // b gets max+1 and a gets max+2. done stops an attr shared by two bad styleables
                // from being given a second ID.
                if (done.add(attr)) sb.append(String.format("%s:attr/%s = 0x%08x%n", pkg, attr, ++max));
            }
        }
        System.out.println("[android-prep] pinning attr order of legacy (index-inlining) styleables " + bad);
        Path f = work.resolve("stable-ids.txt");
        Files.writeString(f, sb.toString());
        return f;
    }

    /** All CONSTANT_Utf8 strings of a class file (field/method/class names, strings...). */
    static void utf8Constants(byte[] b, Set<String> out) {
        // Only the first two bytes of the class-file magic are checked; anything else yields no
        // constants.
        if (b.length < 10 || (b[0] & 0xff) != 0xCA || (b[1] & 0xff) != 0xFE) return;
        // The constant-pool count sits at byte 8, after the magic and the two version fields, and
        // the entries start at byte 10. Entries are numbered 1 to count - 1.
        int n = u2(b, 8), p = 10;
        for (int i = 1; i < n; i++) {
            int tag = b[p] & 0xff;
            switch (tag) {
                // A Utf8 entry is a tag byte, a two-byte length and that many bytes.
                case 1: {
                    int len = u2(b, p + 1);
                    out.add(new String(b, p + 3, len, StandardCharsets.UTF_8)); // modified UTF-8: ok for names
                    p += 3 + len;
                    break;
                }
                // These tags have a four-byte body after the tag byte: Integer, Float, the three
                // member refs, NameAndType, Dynamic and InvokeDynamic.
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: p += 5; break;
                // Long and Double entries take eight bytes and also use up the next pool index,
                // hence the extra i++.
                case 5: case 6: p += 9; i++; break;
                // Class, String, MethodType, Module and Package entries hold one two-byte index.
                case 7: case 8: case 16: case 19: case 20: p += 3; break;
                // MethodHandle holds a one-byte kind and a two-byte index.
                case 15: p += 4; break;
                default: return;   // unknown tag: give up on this class
            }
        }
    }

    /**
     * Reads an unsigned big-endian 16-bit value, as class files store them.
     */
    static int u2(byte[] b, int p) {
        return ((b[p] & 0xff) << 8) | (b[p + 1] & 0xff);
    }

    static String arg(String k, String d) {
        return a.getOrDefault(k, d);
    }

    static List<Path> readList(Path f) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.exists(f)) return out;
        // The list file holds one classpath-style line, split on the platform path separator. A
        // missing file means no AARs of that kind.
        for (String s : Files.readString(f).trim().split(File.pathSeparator)) {
            if (!s.isBlank()) out.add(Paths.get(s.trim()));
        }
        return out;
    }

    /** Unpack an AAR under target/android/aars/NAME, jetifying it first if it uses android.support. */
    static Path unpack(Path aar) throws Exception {
        String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
        Path dir = work.resolve("aars").resolve(name);
        Path stamp = dir.resolve(".stamp");
        // The stamp ties the unpacked folder to the AAR's path and modification time. A rebuilt or
        // moved AAR no longer matches, so it is unpacked afresh.
        String key = aar + "@" + Files.getLastModifiedTime(aar).toMillis();
        if (Files.exists(stamp) && Files.readString(stamp).equals(key)) return dir;
        // The old folder is cleared so that files dropped from a newer AAR do not remain.
        deleteTree(dir);
        Path src = aar;
        if (usesSupportLibrary(aar)) {
            Path out = work.resolve("jetified").resolve(name + ".aar");
            Files.createDirectories(out.getParent());
            Jetify.run(aar, out);
            System.out.println("[android-prep] jetified " + name);
            src = out;
        }
        unzip(src, dir);
        // The stamp is written only after a full unzip, so an interrupted unpack is redone on the
        // next run.
        Files.writeString(stamp, key);
        return dir;
    }

    // Packages that only the pre-AndroidX support library has (androidx itself still ships a
    // few android/support/v4/{media,os,app/INotificationSideChannel} classes, so not a bare prefix).
    static final Pattern SUPPORT = Pattern.compile(
            "android/support/(v7/|v4/app/Fragment|v4/content/ContextCompat|design/|annotation/)");

    static boolean usesSupportLibrary(Path aar) throws IOException {
        // Returns true at the first class whose bytes match SUPPORT; an AAR without classes.jar
        // needs no jetifying.
        try (ZipFile z = new ZipFile(aar.toFile())) {
            ZipEntry e = z.getEntry("classes.jar");
            if (e == null) return false;
            try (ZipInputStream in = new ZipInputStream(z.getInputStream(e))) {
                for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
                    if (c.getName().endsWith(".class")
                            && SUPPORT.matcher(latin1(in.readAllBytes())).find()) return true;
                }
            }
        }
        return false;
    }

    /** Copy classes.jar and libs/*.jar contents into dest; return the classes' UTF8 constants. */
    static Set<String> copyClasses(Path dir, Path dest) throws IOException {
        Set<String> utf8 = new HashSet<>();
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (var s = Files.list(libs)) {
                // The libs jars are sorted so that, when two jars hold the same entry, the same
                // one is written last on every run.
                s.filter(x -> x.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    String n = e.getName();
                    // && binds tighter than ||, so the META-INF test applies only to .SF, .RSA and
                    // .DSA signature files. module-info.class is skipped because each jar may
                    // carry its own, and all of them would land at the root of dest.
                    if (e.isDirectory() || n.equals("module-info.class") || n.startsWith("META-INF/")
                            && (n.endsWith(".SF") || n.endsWith(".RSA") || n.endsWith(".DSA"))) continue;
                    byte[] b = in.readAllBytes();
                    if (n.endsWith(".class")) utf8Constants(b, utf8);
                    Path out = dest.resolve(n);
                    Files.createDirectories(out.getParent());
                    // Files.write replaces an existing file, so a later jar's entry overwrites an
                    // earlier one of the same name.
                    Files.write(out, b);
                }
            }
        }
        return utf8;
    }

    static Path compileRes(String aapt2, Path res, Path out) throws Exception {
        return compileRes(aapt2, res, out, false);
    }

    static Path compileRes(String aapt2, Path res, Path out, boolean always) throws Exception {
        // A missing res folder gives null; main then leaves the app's -R out of the link.
        if (!Files.isDirectory(res)) return null;
        // always is true only for the app's res, which can change between runs.
        if (!always && Files.exists(out)) return out;   // AAR res never change for a given file
        Files.createDirectories(out.getParent());
        // The old archive is deleted first, so a failed compile leaves nothing that a later run
        // would take as a cached result.
        Files.deleteIfExists(out);
        run(List.of(aapt2, "compile", "--dir", res.toString(), "-o", out.toString()));
        return out;
    }

    static String manifestPackage(Path manifest) throws IOException {
        // The first package="..." in the raw manifest text is taken; a manifest without one stops
        // the build.
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package= in " + manifest);
        return m.group(1);
    }

    static void run(List<String> cmd) throws Exception {
        // stderr is merged into stdout and read in full before waitFor, so a tool that writes a
        // lot of output cannot block on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        // aapt2 prints harmless "nothing matches overlay" style warnings; show real problems only
        for (String l : out.split("\n")) {
            if (!l.isBlank() && !l.contains("nothing matches overlay")) System.out.println("[aapt2] " + l);
        }
        // A non-zero exit stops the build and shows the full command.
        if (rc != 0) throw new IllegalStateException("failed (" + rc + "): " + String.join(" ", cmd));
    }

    static boolean hasFiles(Path d) throws IOException {
        try (var s = Files.walk(d)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves the target folder, such as ../x, aborts
                // the unzip with an IOException.
                if (!out.startsWith(dir)) throw new IOException("bad entry " + e.getName());
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void deleteTree(Path d) throws IOException {
        if (!Files.exists(d)) return;
        try (var s = Files.walk(d)) {
            // Reverse path order puts every file and subfolder before its parent folder, so
            // folders are empty by the time they are deleted.
            s.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
        }
    }

    static String latin1(byte[] b) {
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    /**
     * Minimal manifest merger: copies the library manifests' <application> components and
     * meta-data (e.g. com.google.android.gms.version, GMS
     * activities) and <uses-permission>s into a copy of the app manifest. App entries win;
     * components declared by several libraries get the union of their meta-data/intent-filters.
     * ${applicationId} is replaced (in the app manifest too), tools:* attributes are dropped.
     */
    static class ManifestMerge {
        static final String A = "http://schemas.android.com/apk/res/android";
        static final String T = "http://schemas.android.com/tools";

        static Path merge(Path app, List<Path> libs, String pkg, Path out) throws Exception {
            var f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            var doc = f.newDocumentBuilder().parse(app.toFile());
            org.w3c.dom.Element root = doc.getDocumentElement();
            // The app manifest is passed through fix with its own package as the library package,
            // so relative component names there become absolute too.
            fix(root, pkg, pkg, true);      // ${applicationId} in the app's own manifest too
            // Debian's aapt2 (Android 10) rejects the API 30+ element <queries>: it stays in the
            // source manifest, for a device build, and is left out here.
            for (String tag : List.of("queries")) {
                var found = doc.getElementsByTagName(tag);
                while (found.getLength() > 0) found.item(0).getParentNode().removeChild(found.item(0));
            }
            org.w3c.dom.Element appEl = child(root, "application");
            // Without an application element, library components would have nowhere to go, so an
            // empty one is appended to the root.
            if (appEl == null) {
                appEl = doc.createElement("application");
                root.appendChild(appEl);
            }
            Map<String, org.w3c.dom.Element> comps = new HashMap<>();
            Set<String> perms = new HashSet<>();
            // App components are registered first under their keys, so a library entry with the
            // same key is merged into the app's element and does not replace it.
            for (org.w3c.dom.Element e : children(appEl)) comps.put(key(e, pkg), e);
            for (org.w3c.dom.Element e : children(root)) {
                if (e.getTagName().equals("uses-permission")) perms.add(e.getAttributeNS(A, "name"));
            }
            for (Path lib : libs) {
                var ld = f.newDocumentBuilder().parse(lib.toFile());
                org.w3c.dom.Element lr = ld.getDocumentElement();
                String lpkg = lr.getAttribute("package");
                for (org.w3c.dom.Element e : children(lr)) {
                    // perms.add is false for a name already present, so each permission is
                    // inserted once. Inserting before application keeps permissions ahead of it.
                    if (e.getTagName().equals("uses-permission") && perms.add(e.getAttributeNS(A, "name"))) {
                        root.insertBefore(clean(doc, e, pkg, lpkg), appEl);
                    }
                }
                org.w3c.dom.Element la = child(lr, "application");
                if (la == null) continue;
                for (org.w3c.dom.Element e : children(la)) {
                    // clean runs before key, so a library's relative name such as .Sync is already
                    // com.lib.Sync when keyed and cannot collide with an app component of the same
                    // short name.
                    org.w3c.dom.Element c = clean(doc, e, pkg, lpkg);
                    String k = key(c, pkg);
                    org.w3c.dom.Element have = comps.get(k);
                    if (have == null) {
                        appEl.appendChild(c);
                        comps.put(k, c);
                    } else {     // same component from another library: union its meta-data etc.
                        Set<String> seen = new HashSet<>();
                        for (org.w3c.dom.Element x : children(have)) seen.add(key(x, pkg));
                        for (org.w3c.dom.Element x : children(c)) {
                            // Only children whose tag|name key is new are copied into the existing
                            // component.
                            if (seen.add(key(x, pkg))) have.appendChild(x.cloneNode(true));
                        }
                    }
                }
            }
            Files.createDirectories(out.getParent());
            var tf = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
            tf.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");
            tf.transform(new javax.xml.transform.dom.DOMSource(doc),
                    new javax.xml.transform.stream.StreamResult(out.toFile()));
            return out;
        }

        static String key(org.w3c.dom.Element e, String pkg) {
            String n = e.getAttributeNS(A, "name");
            if (n.startsWith(".")) n = pkg + n;
            // Relative names are made absolute with the app package. An element without
            // android:name is keyed by its toString() text.
            return e.getTagName() + "|" + (n.isEmpty() ? e.toString() : n);
        }

        /** import into doc; absolute class names; ${applicationId}; no tools:* attributes. */
        static org.w3c.dom.Element clean(org.w3c.dom.Document doc, org.w3c.dom.Element e, String pkg, String lpkg) {
            org.w3c.dom.Element c = (org.w3c.dom.Element) doc.importNode(e, true);
            fix(c, pkg, lpkg, true);
            return c;
        }

        static void fix(org.w3c.dom.Element e, String pkg, String lpkg, boolean top) {
            var attrs = e.getAttributes();
            // Attributes are visited from the end because removing one from the live attribute map
            // shifts the indexes after it.
            for (int i = attrs.getLength() - 1; i >= 0; i--) {
                var a = (org.w3c.dom.Attr) attrs.item(i);
                if (T.equals(a.getNamespaceURI())) {
                    e.removeAttributeNode(a);
                    continue;
                }
                // ${applicationId} becomes the app package in every attribute value, whichever
                // manifest it came from.
                String v = a.getValue().replace("${applicationId}", pkg);
                // Only android:name on component and application tags is resolved against the
                // declaring package: in library com.lib, .Sync on a service becomes com.lib.Sync.
                // Meta-data names stay as they are.
                if (A.equals(a.getNamespaceURI()) && a.getLocalName().equals("name") && v.startsWith(".")
                        && Set.of("activity", "service", "receiver", "provider", "activity-alias", "application")
                        .contains(e.getTagName())) {
                    v = lpkg + v;
                }
                a.setValue(v);
            }
            for (org.w3c.dom.Element x : children(e)) fix(x, pkg, lpkg, false);
        }

        static org.w3c.dom.Element child(org.w3c.dom.Element e, String tag) {
            for (org.w3c.dom.Element x : children(e)) if (x.getTagName().equals(tag)) return x;
            return null;
        }

        static List<org.w3c.dom.Element> children(org.w3c.dom.Element e) {
            List<org.w3c.dom.Element> l = new ArrayList<>();
            for (var n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof org.w3c.dom.Element) l.add((org.w3c.dom.Element) n);
            }
            return l;
        }
    }

    /** Jetifier (com.android.tools.build.jetifier:jetifier-processor) through reflection-free calls. */
    static class Jetify {
        static void run(Path in, Path out) {
            // Loads the processor's default configuration, which drives the
            // support-library-to-AndroidX rewrite.
            var config = com.android.tools.build.jetifier.core.config.ConfigParser.INSTANCE.loadDefaultConfig();
            var processor = com.android.tools.build.jetifier.processor.Processor.Companion.createProcessor4(
                    config, false /* reversed */, false /* rewritingSupportLib */,
                    true /* useFallbackIfTypeIsMissing */, false /* allowAmbiguousPackages */,
                    false /* stripSignatures */, null /* dataBindingVersion */,
                    com.android.tools.build.jetifier.processor.TimestampsPolicy.Companion.getKEEP_PREVIOUS());
            // The AAR at in is rewritten into a new archive at out; in itself is left as it is.
            processor.transform2(Set.of(new com.android.tools.build.jetifier.processor.FileMapping(
                    in.toFile(), out.toFile())), true, false);
        }
    }
}
