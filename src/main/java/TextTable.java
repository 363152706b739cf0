import java.util.Hashtable;

public final class TextTable {

    private String text;
    private int section;
    private Hashtable entries = new Hashtable();

    // the menu gives the flag no use
    public TextTable(boolean mainMenu) {
    }

    // reads the file dir/name, "/text" when both are null
    public void load(String dir, String name) {
        try {
            text = Resources.decodeText(Resources.loadFile((dir == null ? "" : dir) + '/' + (name == null ? "text" : name)));
        } catch (Exception e) {
            text = "";
        }
    }

    public void loadSection(int n) {
        section = n;
    }

    // each line of the file is "section.group.index=text"
    public void parse() {
        String prefix = section + ".";
        for (int i = 0, j; i < text.length(); i = j + 1) {
            j = text.indexOf('\n', i);
            if (j < 0) {
                j = text.length();
            }
            int k = text.indexOf('=', i);
            if (text.startsWith(prefix, i) && k > 0 && k < j) {
                entries.put(text.substring(i + prefix.length(), k), text.substring(k + 1, j));
            }
        }
    }

    public String getText(int group, int index) {
        return (String) entries.get(group + "." + index);
    }
}
