import java.nio.file.*;
import java.util.regex.*;

/** java tools/ViewBindingGen.java SRC OUT: a view binding class for each one that SRC's .kt files import. */
public class ViewBindingGen {
    public static void main(String[] args) throws Exception {
        for (Path kt : (Iterable<Path>) Files.walk(Paths.get(args[0])).filter(p -> p.toString().endsWith(".kt"))::iterator) {
            // For "import a.b.databinding.ActivityMainBinding", group 1 is "a.b" and group 2 is
            // "ActivityMain".
            Matcher m = Pattern.compile("import ([\\w.]+)\\.databinding\\.(\\w+)Binding").matcher(Files.readString(kt));
            while (m.find()) write(m.group(1), m.group(2), args);
        }
    }

    static void write(String pkg, String name, String[] args) throws Exception {
        // The layout name is the class name in snake case, so "ActivityMain" becomes
        // "activity_main" and "Item2Row" becomes "item2_row".
        String layout = name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(), cls = name + "Binding", fields = "", binds = "";
        // The lazy [^<>]*? keeps each match inside one tag, and only ids declared with "@+id/" are
        // picked up.
        Matcher view = Pattern.compile("<([\\w.]+)[^<>]*?android:id=\"@\\+id/(\\w+)\"")
            .matcher(Files.readString(Paths.get(args[0], "main/res/layout", layout + ".xml")));
        while (view.find()) {
            // Snake-case ids become camel case, so "tv_title" becomes "tvTitle".
            String tag = view.group(1), id = view.group(2), field = Pattern.compile("_(\\w)").matcher(id).replaceAll(r -> r.group(1).toUpperCase());
            // a dotted tag is a class name
            String type = tag.contains(".") ? tag : tag.equals("View") ? "View" : (tag.equals("WebView") ? "android.webkit." : "android.widget.") + tag;
            fields += "public final " + type + " " + field + ";\n";
            binds += field + " = root.findViewById(R.id." + id + ");\n";
        }
        Path file = Paths.get(args[1], pkg.replace('.', '/'), "databinding", cls + ".java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "package " + pkg + ".databinding;\nimport " + pkg + ".R;\nimport android.view.*;\n"
            + "public final class " + cls + " implements androidx.viewbinding.ViewBinding {\nprivate final View root;\n" + fields
            + "private " + cls + "(View root) {\nthis.root = root;\n" + binds + "}\n"
            + "@Override public View getRoot() { return root; }\n"
            + "public static " + cls + " inflate(LayoutInflater i) { return inflate(i, null, false); }\n"
            + "public static " + cls + " inflate(LayoutInflater i, ViewGroup parent, boolean attach) {\n"
            + "View root = i.inflate(R.layout." + layout + ", parent, false);\nif (attach) parent.addView(root);\nreturn bind(root);\n}\n"
            + "public static " + cls + " bind(View root) { return new " + cls + "(root); }\n}\n");
    }
}
