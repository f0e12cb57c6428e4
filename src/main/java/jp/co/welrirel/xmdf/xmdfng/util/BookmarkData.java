/*
 * Holds one bookmark's fields as a mutable bean and parses an optional position suffix carried in
 * its location string. encodeBookmark builds that suffix as "+" followed by seven colon-separated
 * fields. parsePosition splits a location that carries the suffix, keeping the part before "+" in
 * location and passing the rest to BookmarkPosition. getPosition runs that parse lazily on first
 * read, so location changes form once the position has been asked for. BookmarkPosition accepts
 * exactly seven fields and otherwise marks itself invalid.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

public class BookmarkData {
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_NOTE = 0;
    private static final String FLAG_PREFIX = "+";
    private static final String FIELD_SEPARATOR = ":";
    private String text;
    private int type;
    private int color;
    private int endOffset;
    private int sequence;
    private int charOffset;
    private String note;
    private String location;
    private int displayType;
    private int startPage;
    private int flowId;
    private boolean highlighted = false;
    private String label;
    private BookmarkPosition position;
    private int selectionStart;
    private int selectionEnd;
    private boolean topOfView;
    private int scrollX;
    private int scrollY;
    private int lineNumber;
    private int blockNumber;

    /**
     * The first two fields are always 0 and 1, so a parsed result gets flowId 0 and kind 1, the
     * image kind. Example: "abc", true, false, 5, 3 gives "+0:1:abc:true:false:5:3". A sequence
     * containing ":" yields more than seven fields, which BookmarkPosition treats as invalid.
     */
    public static String encodeBookmark(String sequence, boolean isHighlighted, boolean isFlagged, int charOffset, int pageNo) {
        return FLAG_PREFIX + 0 + FIELD_SEPARATOR + 1 + FIELD_SEPARATOR + sequence + FIELD_SEPARATOR + String.valueOf(isHighlighted) + FIELD_SEPARATOR + String.valueOf(isFlagged) + FIELD_SEPARATOR + charOffset + FIELD_SEPARATOR + pageNo;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public int getSequence() {
        return this.sequence;
    }

    public int getCharOffset() {
        return this.charOffset;
    }

    public String getNote() {
        return this.note;
    }

    public String getLocation() {
        return this.location;
    }

    public int getDisplayType() {
        return this.displayType;
    }

    public int getStartPage() {
        return this.startPage;
    }

    public int getFlowId() {
        return this.flowId;
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * If parsing fails, the position stays null, but location has already been cut. Later calls
     * then find no "+" and keep returning null.
     */
    public BookmarkPosition getPosition() {
        if (this.position == null) {
            parsePosition();
        }
        return this.position;
    }

    public String getText() {
        return this.text;
    }

    public int getType() {
        return this.type;
    }

    public int getColor() {
        return this.color;
    }

    public int getEndOffset() {
        return this.endOffset;
    }

    // Splits the location at "+" and parses the trailing part as the position
    public void parsePosition() {
        // A null location, or one without "+", leaves both location and position as they are.
        if (this.location != null) {
            int pos = this.location.indexOf("+");
            if (pos != -1) {
                try {
                    String rawPosition = this.location.substring(pos + 1);
                    // Location is shortened before the position is built, so a field that fails to
                    // parse still leaves it cut, with position null and the exception swallowed.
                    // indexOf finds the first "+", so any later "+" stays in the position text.
                    this.location = this.location.substring(0, pos);
                    this.position = new BookmarkPosition(rawPosition);
                } catch (NumberFormatException e) {
                } catch (ArrayIndexOutOfBoundsException e2) {
                }
            }
        }
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setCharOffset(int charOffset) {
        this.charOffset = charOffset;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public void setFlowId(int flowId) {
        this.flowId = flowId;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSelectionStart(int selectionStart) {
        this.selectionStart = selectionStart;
    }

    public void setSelectionEnd(int selectionEnd) {
        this.selectionEnd = selectionEnd;
    }

    public void setTopOfView(boolean topOfView) {
        this.topOfView = topOfView;
    }

    public void setScrollX(int scrollX) {
        this.scrollX = scrollX;
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public void setBlockNumber(int blockNumber) {
        this.blockNumber = blockNumber;
    }

    /**
     * Parsed form of the suffix, read in this order: flow id, kind, raw value, enabled flag,
     * flagged flag, offset and slot.
     */
    public static class BookmarkPosition {
        public static final int NO_SLOT = -1;
        private String display;
        private int kind;
        private int flowId;
        private int offset;
        /**
         * Stays at NO_SLOT (-1) unless a seven-field string is parsed.
         */
        private int slot = -1;
        private boolean invalid;
        private boolean flagged;
        private String rawValue;
        private boolean enabled;

        public BookmarkPosition(String rawPosition) {
            // Keeps the "+" so toString reproduces the suffix as it appeared in the location.
            this.display = "+" + rawPosition;
            // String.split drops trailing empty strings, so input ending in ":" gives fewer than
            // seven parts and counts as invalid. A non-numeric flow, kind, offset or slot throws
            // NumberFormatException to the caller.
            String[] subs = rawPosition.split(BookmarkData.FIELD_SEPARATOR);
            if (subs.length == 7) {
                this.flowId = Integer.parseInt(subs[0]);
                this.kind = Integer.parseInt(subs[1]);
                this.rawValue = subs[2];
                // Only the exact lowercase "true" counts; "TRUE" or "1" read as false.
                this.enabled = subs[3].compareTo("true") == 0;
                this.flagged = subs[4].compareTo("true") == 0;
                this.offset = Integer.parseInt(subs[5]);
                this.slot = Integer.parseInt(subs[6]);
                this.invalid = false;
                return;
            }
            // Invalid input keeps the whole text as the raw value and sets kind to -1, so
            // isTextKind and isImageKind both return false. Offset and flow id stay 0, and slot
            // stays -1.
            this.rawValue = rawPosition;
            this.kind = -1;
            this.invalid = true;
        }

        public String getRawValue() {
            return this.rawValue;
        }

        public int getSlot() {
            return this.slot;
        }

        public int getFlowId() {
            return this.flowId;
        }

        public int getOffset() {
            return this.offset;
        }

        public boolean isInvalid() {
            return this.invalid;
        }

        public boolean isFlagged() {
            return this.flagged;
        }

        public boolean isTextKind() {
            return this.kind == 0;
        }

        public boolean isImageKind() {
            return this.kind == 1;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        @Override
        public String toString() {
            return this.display;
        }
    }
}
