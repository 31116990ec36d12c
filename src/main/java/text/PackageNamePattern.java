package text;

import java.util.regex.Pattern;

/**
 * A whole package name: two or more dot-separated parts, each a letter followed by letters, digits
 * or underscores.
 */
public final class PackageNamePattern {
    public final Pattern pattern =
        Pattern.compile("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+");
}
