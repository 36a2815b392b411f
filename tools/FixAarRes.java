/*
 * Lists each library directory under the AAR folder that has a res folder, optionally keeps only
 * the named ones, and sorts them. For each library, copy rewrites its resources into its own
 * output folder, and main records a -S argument and the package from its manifest. The argument
 * files are written only after every library is copied. Within one library, copy collects all
 * macros before it rewrites any file, because fix needs the complete map.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Build step: copies the resources of every exploded AAR (args: aar dir, output dir, optional comma list of libraries)
 * into a form that Debian's aapt 1 reads, and writes the aapt arguments (res-args.txt, extra-packages.txt).
 * aapt 1 predates macros, id tags, fractions in dimens and the API 31 attribute lStar.
 */
public class FixAarRes {

    private static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
    private static final Pattern MACRO_REF = Pattern.compile("@macro/([\\w.]+)");
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    private static final Pattern ANDROID_ATTR_FORMAT =
            Pattern.compile("<attr (?:format=\"[^\"]*\"\\s+)?(name=\"android:[^\"]+\")(?:\\s+format=\"[^\"]*\")?");
    private static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>");

    public static void main(String[] args) throws IOException {
        Path aars = Paths.get(args[0]);
        Path out = Paths.get(args[1]);
        // A blank third argument means no filter. Names must match directory names exactly.
        List<String> only = args.length > 2 && !args[2].isBlank() ? Arrays.asList(args[2].split(",")) : null;
        List<Path> libs;
        try (Stream<Path> s = Files.list(aars)) {
            // Sorting fixes the order of the -S arguments, so the same input always gives the same
            // arguments.
            libs = s.filter(p -> Files.isDirectory(p.resolve("res")))
                    .filter(p -> only == null || only.contains(p.getFileName().toString()))
                    .sorted().collect(Collectors.toList());
        }
        StringBuilder resArgs = new StringBuilder();
        List<String> packages = new ArrayList<>();
        for (Path lib : libs) {
            Path target = out.resolve(lib.getFileName());
            copy(lib.resolve("res"), target);
            resArgs.append(" -S ").append(target);
            // If a manifest has no package attribute, it adds nothing to extra-packages.txt.
            Matcher m = PACKAGE.matcher(read(lib.resolve("AndroidManifest.xml")));
            if (m.find()) {
                packages.add(m.group(1));
            }
        }
        // Needed when no library matches, because only copy would otherwise create the output
        // folder.
        Files.createDirectories(out);
        // For example, libraries a and b give "-S out/a -S out/b", and packages x.y and z.w give
        // "x.y:z.w".
        Files.writeString(out.resolve("res-args.txt"), resArgs.toString().trim());
        Files.writeString(out.resolve("extra-packages.txt"), String.join(":", packages));
    }

    private static void copy(Path res, Path target) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        // Macros from every values XML file of the library go into one map, so a reference can
        // resolve a macro defined in another file. If a name is defined twice, the later file
        // walked wins.
        Map<String, String> macros = new HashMap<>();
        for (Path file : files) {
            if (file.getParent().getFileName().toString().startsWith("values") && file.toString().endsWith(".xml")) {
                Matcher m = MACRO.matcher(read(file));
                while (m.find()) {
                    macros.put(m.group(1), m.group(2).trim());
                }
            }
        }
        for (Path file : files) {
            String folder = file.getParent().getFileName().toString();
            // Drops folders with qualifiers -v30 to -v99: values-v31 is skipped, while values-v21
            // and values-v3 are kept.
            if (folder.matches(".*-v(3\\d|[4-9]\\d).*")) {
                continue;
            }
            Path dest = target.resolve(res.relativize(file).toString());
            Files.createDirectories(dest.getParent());
            if (!file.toString().endsWith(".xml")) {
                Files.copy(file, dest, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                continue;
            }
            Files.writeString(dest, fix(read(file), folder, macros));
        }
    }

    static String fix(String xml, String folder, Map<String, String> macros) {
        // Runs up to five passes, so macros whose values use other macros are resolved to a depth
        // of five.
        for (int i = 0; i < 5 && xml.contains("@macro/"); i++) {
            xml = MACRO_REF.matcher(xml).replaceAll(r -> Matcher.quoteReplacement(macros.get(r.group(1))));
        }
        if (folder.startsWith("values")) {
            xml = MACRO.matcher(xml).replaceAll("");
            xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            // For example, <attr format="color" name="android:textColor"/> becomes <attr
            // name="android:textColor"/>.
            xml = ANDROID_ATTR_FORMAT.matcher(xml).replaceAll("<attr $1");
            // For example, <dimen name="w">50%</dimen> becomes an item of type dimen with format
            // fraction.
            xml = FRACTION_DIMEN.matcher(xml).replaceAll("<item type=\"dimen\" name=\"$1\" format=\"fraction\">$2</item>");
            if (xml.contains("<attr name=\"android:lStar\"")) {
                // Renames the declaration and appends a float attr of the new name before the
                // closing resources tag.
                xml = xml.replace("<attr name=\"android:lStar\"", "<attr name=\"android_lStar\"")
                        .replace("</resources>", "<attr name=\"android_lStar\" format=\"float\"/></resources>");
            }
        }
        if (folder.startsWith("layout")) {
            // Turns references into @+id, which creates the id wherever it is not declared yet.
            xml = xml.replace("\"@id/", "\"@+id/");
        }
        // Applies to files in every folder and removes any remaining use of the lStar attribute.
        return xml.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
    }

    private static String read(Path p) throws IOException {
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }
}
