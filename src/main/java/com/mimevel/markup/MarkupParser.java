/*
 * Converts a small bracket markup such as [b]bold[/b], [h2]title[/h2], [a href="..."]link[/a] and
 * [br/] into Android styled text. The inner Tokenizer walks the string once, producing word,
 * single-space and tag tokens. toSpanned feeds these tokens to the handle*Tag methods, which open
 * spans on a SpannedTextBuilder at start tags and close the innermost span at end tags. A separate
 * stack of tag names is kept to detect mismatched and unclosed tags. Problems go through
 * reportError, which logs them and, when the shared static strictMode flag is set, throws instead
 * of continuing.
 */
package com.mimevel.markup;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarkupParser {
    private static final Logger logger = LoggerFactory.getLogger("ResourceText");

    /**
     * Global and mutable: setting it to true makes every later reportError throw an
     * IllegalStateException for all callers, so one faulty string then aborts toSpanned.
     */
    public static boolean strictMode = false;

    /**
     * Heading scale factors indexed by heading level minus one: h1 gets 1.5 and h6 gets 1.0, which
     * is no size change, so h6 is bold only.
     */
    private static final float[] relativeSizes = new float[]{1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1.f};

    /**
     * Splits the input into tokens on demand; position is its only mutable state, and each next
     * call advances it past the token it returns.
     */
    private static final class Tokenizer {

        private final String string;
        private final int stringLength;
        private int position = 0;

        public Tokenizer(String string) {
            this.string = string;
            this.stringLength = string.length();
        }

        private boolean isLower(char ch) {
            return ch >= 'a' && ch <= 'z';
        }

        private boolean isUpper(char ch) {
            return ch >= 'A' && ch <= 'Z';
        }

        private boolean isDigit(char ch) {
            return ch >= '0' && ch <= '9';
        }

        private boolean isAlpha(char ch) {
            return isLower(ch) || isUpper(ch);
        }

        private boolean isAlNum(char ch) {
            return isAlpha(ch) || isDigit(ch);
        }

        private void skipWhitespace() {
            for (; position < stringLength; position++) {
                char ch = string.charAt(position);
                if (!Character.isWhitespace(ch)) {
                    return;
                }
            }
        }

        /**
         * Reads a name that starts with a letter and continues with letters or digits, stopping at
         * the first other character. If the first character is not a letter the result is empty:
         * for "[1]" it returns "", and parseTag then rejects the tag because '1' is not ']'.
         */
        private String readTagName() {
            int start = position;
            for (int i = start; i < stringLength; i++) {
                char ch = string.charAt(i);
                if (!isAlpha(ch) && !(start != i && isAlNum(ch))) {
                    position = i;
                    return string.substring(start, i);
                }
            }
            position = stringLength;
            return string.substring(start);
        }

        /**
         * Reads one name="value" pair at position, lowercasing the name and turning \"
         * back into ". A duplicate name is reported and the later value replaces the earlier one.
         * Returns false when no further pair matches.
         */
        private boolean readAttribute(Map<String, String> attributes) {
            // region plus lookingAt anchors the match at position; the pattern's leading \s* lets
            // pairs be separated by whitespace.
            Matcher matcher = attributePattern.matcher(string).region(position, stringLength);
            if (!matcher.lookingAt()) {
                return false;
            }
            String name = matcher.group(1).toLowerCase(Locale.US);
            String value = matcher.group(2).replaceAll("\\\\\"", "\"");

            if (attributes.containsKey(name)) {
                reportError("Duplicate attribute at position {} in string '{}'", position, string);
            }

            attributes.put(name, value);
            // Moving to matcher.end() leaves position just after the closing quote, where the next
            // pair or the tag end is looked for.
            position = matcher.end();

            return true;
        }

        /**
         * Called with position on '['. Accepts [name], [name a="v" ...], [name/] and [/name];
         * anything else, including an end tag with attributes or a missing ']', goes to
         * invalidTagToken. On success position ends just after ']', and whitespace before ']' is
         * allowed.
         */
        private Token parseTag() {
            int start = position;
            position++;

            boolean closeTag = false;
            if (position < stringLength && string.charAt(position) == '/') {
                closeTag = true;
                position++;
            }

            // A lone "[" or "[/" at the end of the string cannot form a tag.
            if (position == stringLength) {
                return invalidTagToken(start);
            }

            String tagName = readTagName();
            skipWhitespace();
            // A shared empty map serves tags without attributes; a HashMap is only created when a
            // pair may follow.
            Map<String, String> attributes = Collections.emptyMap();

            if (closeTag) {
                if (position == stringLength || string.charAt(position) != ']') {
                    return invalidTagToken(start);
                }

                position++;
                return Token.tagToken(tagName, attributes, false, true);
            }

            // Pairs are tried only when a letter follows the name, and the loop stops at the first
            // text that is not name="value". For "[a href=x]" nothing matches, 'h' is neither '/'
            // nor ']', and the tag is invalid.
            if (position < stringLength && isAlpha(string.charAt(position))) {
                attributes = new HashMap<>();
                while (readAttribute(attributes)) {
                    // consume all attributes
                }
                skipWhitespace();
            }

            boolean emptyTag = false;
            // The slash must be followed directly by ']': "[br/]" and "[br /]" are empty tags,
            // while "[br/ ]" is invalid.
            if (position < stringLength && string.charAt(position) == '/') {
                emptyTag = true;
                position++;
            }

            if (position == stringLength || string.charAt(position) != ']') {
                return invalidTagToken(start);
            }
            position++;

            return Token.tagToken(tagName, attributes, emptyTag, false);
        }

        /**
         * Gives up on the rest of the input: the text from the '[' to the end of the string
         * becomes one literal word. For example, "x [b y" yields the words "x" and "[b y" with a
         * space between them, unstyled, and next then returns null.
         */
        private Token invalidTagToken(int start) {
            reportError("Invalid tag at position {} in string '{}'", start, string);
            position = stringLength;
            return Token.word(string.substring(start));
        }

        /**
         * Called on a character that is neither whitespace nor '['. A word runs up to the next
         * whitespace or '[', so "foo[b]" yields the word "foo" and then a tag. Starting the loop
         * at start + 1 is enough because the first character already belongs to the word.
         */
        private Token parseWord() {
            int start = position;

            for (int i = start + 1; i < stringLength; i++) {
                char ch = string.charAt(i);
                if (Character.isWhitespace(ch) || ch == '[') {
                    position = i;
                    return Token.word(string.substring(start, i));
                }
            }

            position = stringLength;
            return Token.word(string.substring(start));
        }

        /**
         * Returns null once the input is used up. Leading whitespace is dropped on the first call,
         * and a run of inner whitespace, newlines included, becomes one SPACE token. Trailing
         * whitespace gives null instead of a space, so "  a \n b " yields a, space, b.
         */
        public Token next() {
            if (position == 0) {
                skipWhitespace();
            }

            if (position == stringLength) {
                return null;
            }

            char ch = string.charAt(position);
            if (ch == '[') {
                return parseTag();
            }

            if (Character.isWhitespace(ch)) {
                skipWhitespace();
                return position == stringLength ? null : Token.space();
            }

            return parseWord();
        }

    }

    // name="value" pairs; quotes inside the value are escaped with a backslash
    private static final Pattern attributePattern =
            Pattern.compile("\\s*([a-zA-Z]+)\\s*=\\s*\"((([^\"\\\\])|\\\\\")*?)\"");

    /**
     * Immutable token whose value holds the text for SPACE and WORD and the lowercased name for
     * tags. attributes is null for SPACE, WORD and TAG_END tokens.
     */
    private static class Token {

        private final TokenType type;
        private final String value;
        private final Map<String, String> attributes;

        private Token(TokenType type, String value) {
            this.type = type;
            this.value = value;
            attributes = null;
        }

        private Token(TokenType type, String value, Map<String, String> attributes) {
            this.type = type;
            this.value = value;
            this.attributes = attributes;
        }

        public static Token space() {
            return new Token(TokenType.SPACE, " ");
        }

        /**
         * Lowercasing makes [B] and [b] the same tag. emptyTag is checked before endTag, and end
         * tags are built without attributes.
         */
        public static Token tagToken(String name, Map<String, String> attributes,
                                     boolean emptyTag, boolean endTag) {

            name = name.toLowerCase(Locale.US);

            if (emptyTag) {
                return new Token(TokenType.TAG_EMPTY, name, attributes);
            }

            if (endTag) {
                return new Token(TokenType.TAG_END, name);
            }

            return new Token(TokenType.TAG_START, name, attributes);
        }

        public static Token word(String value) {
            return new Token(TokenType.WORD, value);
        }

        public enum TokenType {
            SPACE, WORD, TAG_START, TAG_END, TAG_EMPTY
        }

        public boolean isTag() {
            return type == TokenType.TAG_START || type == TokenType.TAG_END || type == TokenType.TAG_EMPTY;
        }

        @Override
        public String toString() {
            return "Token{" +
                    "type=" + type +
                    ", value='" + value + '\'' +
                    ", attributes=" + attributes +
                    '}';
        }

    }

    /**
     * Parses the whole string in one pass. Tags with an unknown name are reported and have no
     * effect, while tags that cannot be parsed appear as literal text.
     */
    public static Spanned toSpanned(String string) {
        SpannedTextBuilder builder = new SpannedTextBuilder();

        // Names of open tags, innermost first, used only for error checks; the builder keeps its
        // own stack of spans.
        Deque<String> stack = new ArrayDeque<>();
        Tokenizer tokenizer = new Tokenizer(string);

        while (true) {
            Token token = tokenizer.next();
            if (token == null) {
                break;
            }

            if (token.isTag()) {
                if (token.type == Token.TokenType.TAG_START) {
                    handleStartTag(string, builder, stack, token.value, token.attributes);
                } else if (token.type == Token.TokenType.TAG_END) {
                    handleEndTag(string, builder, stack, token.value);
                } else if (token.type == Token.TokenType.TAG_EMPTY) {
                    handleEmptyTag(string, builder, stack, token.value, token.attributes);
                }
            } else {
                builder.appendText(token.value);
            }
        }

        // Still-open tags are only reported here; build then closes their spans at the end of the
        // text.
        if (!stack.isEmpty()) {
            reportError("Tags {} have not been closed in string '{}'", stack, string);
        }

        return builder.build();
    }

    /**
     * Only [br/] is supported and becomes a newline; other empty tags are reported and add
     * nothing. The name stack is untouched because an empty tag opens nothing.
     */
    private static void handleEmptyTag(String string, SpannedTextBuilder builder,
                                       Deque<String> stack, String name, Map<String, String> attributes) {
        if (name.equals("br")) {
            builder.appendChar('\n');
        } else {
            reportError("Unsupported empty tag '{}' in string '{}'", name, string);
        }
    }

    private static void handleEndTag(String string, SpannedTextBuilder builder,
                                     Deque<String> stack, String name) {
        if (stack.isEmpty()) {
            reportError("Unexpected end tag '{}' in string '{}'", name, string);
        } else {
            // The top name is removed whether or not it matches the end tag.
            String top = stack.pop();
            if (!name.equals(top)) {
                reportError("Unexpected end tag '{}', expected '{}'", name, top);
            }
        }

        // Each supported end tag closes the builder's innermost open span, whichever tag opened
        // it.
        if (name.equals("b")) {
            builder.popSpan();
        } else if (name.equals("i")) {
            builder.popSpan();
        } else if (name.length() == 2 && name.startsWith("h") && name.charAt(1) >= '1' && name.charAt(1) <= '6') {
            builder.popSpan();
            // The blank lines are appended after the span closes, so they take no heading size or
            // bold style.
            builder.appendText("\n\n");

        } else if (name.equals("a")) {
            builder.popSpan();
        } else {
            // An unsupported start tag pushed no span, so none is popped here, which keeps the
            // builder's span stack in step.
            reportError("Unsupported end tag '{}' in string '{}'", name, string);
        }
    }

    private static void handleStartTag(String string, SpannedTextBuilder builder,
                                       Deque<String> stack, String name, Map<String, String> attributes) {
        if (name.equals("b")) {
            builder.pushSpan(new StyleSpan(Typeface.BOLD));
        } else if (name.equals("i")) {
            builder.pushSpan(new StyleSpan(Typeface.ITALIC));
        } else if (name.length() == 2 && name.startsWith("h") && name.charAt(1) >= '1' && name.charAt(1) <= '6') {
            // Size and bold go into one mark so that the single popSpan in handleEndTag closes
            // both. For example, h2 uses relativeSizes['2' - '1'] = relativeSizes[1] = 1.4.
            builder.pushSpans(new RelativeSizeSpan(relativeSizes[name.charAt(1) - '1']),
                    new StyleSpan(Typeface.BOLD));
        } else if (name.equals("a")) {
            String url = attributes.get("href");
            if (url == null) {
                reportError("Missing attribute '{}' in tag 'a' in string '{}'", "href", string);
                // An empty URL still gets a URLSpan, so the matching end tag has a span to pop.
                url = "";
            }
            builder.pushSpan(new URLSpan(url));
        } else {
            reportError("Unsupported tag '{}' in string '{}'", name, string);
        }

        // Every start tag, unsupported ones included, is recorded so that its end tag can be
        // checked.
        stack.push(name);
    }

    /**
     * Always logs through SLF4J. In strict mode the same message, with its {} placeholders filled
     * by MessageFormatter, is thrown as an IllegalStateException, which stops parsing at the first
     * problem.
     */
    private static void reportError(String format, Object arg1, Object arg2) {
        logger.error(format, arg1, arg2);
        if (strictMode) {
            throw new IllegalStateException(org.slf4j.helpers.MessageFormatter.format(format, arg1, arg2).getMessage());
        }
    }

}
