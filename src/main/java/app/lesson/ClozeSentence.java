/*
 * Splits a sentence into word and punctuation tokens and turns it into fill-in-the-blank slots.
 * The base constructor tokenizes the text and marks every word token as a blank. The other
 * constructors either replace those blanks with given indices and take answers from a comma list,
 * or keep all word tokens as blanks and collect their distinct lower-cased words as answers in
 * shuffled order. Slots and padding are derived from blankIndices, so buildSlots must follow any
 * change to it; isComplete and isAnswerCorrect then check the slot texts against the words.
 */
package app.lesson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class ClozeSentence {

    public String text;
    public ArrayList<String> words;
    /**
     * Positions in words that are shown as blanks.
     */
    public ArrayList<Integer> blankIndices;
    public ArrayList<Slot> slots;
    public ArrayList<String> answers;
    public boolean blankMode = false;
    /**
     * Permutation of answer positions that getAnswers uses in blank mode; it stays empty until the
     * auto-blank constructor fills it.
     */
    public int[] order = new int[0];

    public ClozeSentence(String sentence) {
        text = sentence;
        // Each space-separated piece is tokenized further, so "cat," gives "cat" and ","; the
        // empty pieces left by double spaces add nothing.
        String[] split = sentence.split(" ");
        words = new ArrayList<>();
        blankIndices = new ArrayList<>();
        for (int i = 0; i < split.length; i++) {
            ArrayList<String> pieces = tokenize(split[i]);
            words.addAll(pieces);
        }
        for (int i = 0; i < words.size(); i++) {
            String word = words.get(i);
            // Every token except a single punctuation character counts as a word, so "don't" and
            // "a" qualify but "," does not.
            if (word.length() > 1 || "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ'".contains(word)) {
                blankIndices.add(i);
            }
        }
    }

    public ClozeSentence(String sentence, String cloze, boolean includeCaps) {
        this(sentence);
        setBlanks(cloze, includeCaps);
    }

    public ClozeSentence(String sentence, String cloze, String options, boolean includeCaps) {
        this(sentence, cloze, includeCaps);
        this.answers = new ArrayList<>();
        // Options are split on commas and trimmed, and they keep the given order.
        String[] split = options.split(",");
        for (int i = 0; i < split.length; i++) {
            String answer = split[i].trim();
            this.answers.add(answer);
        }
        blankMode = false;
    }

    /**
     * Example: "The cat saw the dog." gives the words The, cat, saw, the, dog, "." and the answers
     * the, cat, saw, dog, because "The" and "the" collapse after lower-casing.
     */
    public ClozeSentence(String sentence, boolean includeCaps) {
        this(sentence);
        setBlanks(null, includeCaps);
        answers = new ArrayList<>();
        try {
            for (int index : blankIndices) {
                String answer = words.get(index);
                if (!containsAnswer(answer.toLowerCase().trim())) {
                    answers.add(answer.toLowerCase().trim());
                }
            }
        } catch (Exception ex) {
        }
        blankMode = true;
        // order starts as 0 to n-1 and is shuffled, so getAnswers returns the answers in random
        // order.
        order = new int[answers.size()];
        for (int i = 0; i < answers.size(); i++) {
            order[i] = i;
        }
        shuffle(order);
    }

    /**
     * Splits at every character outside letters, digits and the apostrophe, emitting the run
     * before it and then the character itself; "well-done" gives well, -, done.
     */
    public static ArrayList<String> tokenize(String input) {
        ArrayList<String> output = new ArrayList<>();
        int marker = 0;
        for (int i = 0; i < input.length(); i++) {
            String current = input.substring(i, i + 1);
            //punctuations
            if (!"0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ'".contains(current)) {
                if (i > marker) {
                    output.add(input.substring(marker, i).trim());
                }
                output.add(current.trim());
                marker = i + 1;
            }
        }
        // The run after the last separator is added only if it is not empty.
        String remaining = input.substring(marker, input.length()).trim();
        if (remaining.length() > 0) {
            output.add(remaining);
        }
        return output;
    }

    /**
     * Splits the same way as tokenize, then drops single punctuation tokens so that only words
     * remain.
     */
    public static ArrayList<String> tokenizeWords(String input) {
        ArrayList<String> output = new ArrayList<>();
        int marker = 0;
        for (int i = 0; i < input.length(); i++) {
            String current = input.substring(i, i + 1);
            //punctuations
            if (!"0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ'".contains(current)) {
                if (i > marker) {
                    output.add(input.substring(marker, i).trim());
                }
                output.add(current.trim());
                marker = i + 1;
            }
        }
        String remaining = input.substring(marker, input.length()).trim();
        if (remaining.length() > 0) {
            output.add(remaining);
        }
        ArrayList<String> words = new ArrayList<>();
        for (String word : output) {
            if (word.length() > 1 || "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ'".contains(word)) {
                words.add(word);
            }
        }
        return words;
    }

    /**
     * With a null cloze the current blankIndices are kept; otherwise they are replaced by the
     * comma-separated indices. Entries are not trimmed, so "1, 3" loses 3, because " 3" fails to
     * parse and is skipped.
     */
    public final void setBlanks(String cloze, boolean includeCaps) {
        if (cloze != null) {
            if (blankIndices != null) {
                blankIndices.clear();
            } else {
                blankIndices = new ArrayList<>();
            }
            String[] split = cloze.split(",");
            for (int j = 0; j < split.length; j++) {
                String indices = split[j];
                Integer value = null;
                try {
                    value = Integer.valueOf(indices);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    continue;
                }

                if (value != null) {
                    blankIndices.add(value);
                }
            }
        }
        // Slots are rebuilt even when the blanks were unchanged.
        buildSlots(includeCaps);
    }

    /**
     * @return in blank mode the answers lower-cased in shuffled order, otherwise a copy of the given options
     */
    public ArrayList<String> getAnswers() {
        if (blankMode) {
            ArrayList<String> result = new ArrayList<>();
            for (int i = 0; i < order.length; i++) {
                result.add(answers.get(order[i]).trim().toLowerCase());
            }
            return result;
        } else {
            return new ArrayList<>(answers);
        }
    }

    public final void buildSlots(boolean includeCaps) {
        if (slots == null) {
            slots = new ArrayList<>();
        }
        slots.clear();
        Iterator<String> iterator = words.iterator();
        while (iterator.hasNext()) {
            slots.add(new Slot(iterator.next(), false));
        }
        // Every blank is padded to the length of the longest blank word, so all blanks have the
        // same width.
        int maxLength = getMaxWordLength();
        String padding = "";
        for (int i = 0; i < maxLength; i++) {
            padding += " ";
        }
        //mark blank
        for (int index : blankIndices) {
            Slot slot = slots.get(index);
            slot.setBlank(true);
            // With includeCaps the blank slot keeps its word text; without it the text becomes
            // spaces.
            if (!includeCaps) {
                slot.setPaddedText(padding);
            }
            slots.set(index, slot);
        }
    }

    /**
     * Returns 0 when there are no blanks.
     */
    public int getMaxWordLength() {
        int maxLength = 0;
        for (int index : blankIndices) {
            String word = words.get(index);
            if (maxLength < word.length()) {
                maxLength = word.length();
            }
        }
        return maxLength;
    }

    /**
     * Fisher–Yates shuffle done in place, with a fresh Random on each call.
     */
    public final void shuffle(int[] array) {
        Random rnd = new Random();
        for (int i = array.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            // Simple swap
            int a = array[index];
            array[index] = array[i];
            array[i] = a;
        }
    }

    /**
     * A blank slot counts as empty when its text is only spaces, which is what the padding from
     * buildSlots leaves.
     */
    public boolean isComplete() {
        for (Slot slot : slots) {
            if (slot.isBlank()) {
                String answer = slot.toString().trim();
                if (answer.equals("")) {
                    //contains empty blank
                    return false;
                }
            }
        }

        return true;
    }

    public boolean containsAnswer(String word) {
        for (String answer : answers) {
            if (answer.equals(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares every slot's text with its word, ignoring case and surrounding spaces, so
     * punctuation slots must match too; a slot list shorter than words returns false through the
     * caught exception.
     */
    public boolean isAnswerCorrect() {
        try {
            for (int i = 0; i < words.size(); i++) {
                String word = words.get(i);
                String answer = slots.get(i).toString().trim();
                if (!word.trim().toLowerCase().equals(answer.trim().toLowerCase())) {
                    return false;
                }
            }
        } catch (IndexOutOfBoundsException ex) {
            return false;
        }
        return true;
    }

    public ArrayList<Slot> getSlots() {
        return slots;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Inner class, so setPaddedText can use the enclosing sentence's longest blank length.
     */
    public class Slot {
        public String text;
        public boolean blank;

        public Slot(String text) {
            this.text = text;
            this.blank = false;
        }

        public Slot(String text, boolean blank) {
            this(text);
            this.blank = blank;
        }

        /**
         * Centres text by adding one space on each side for every two missing characters: with a
         * longest blank of 5, "ab" becomes " ab " (length 4). The padding from buildSlots already
         * has that length, so it is stored unchanged.
         */
        public void setPaddedText(String text) {
            int maxWordLength = getMaxWordLength();
            int remaining = maxWordLength - text.length();
            this.text = text;

            for (int i = 0; i < remaining / 2; i++) {
                this.text = " " + this.text + " ";
            }
        }

        public void setBlank(boolean blank) {
            this.blank = blank;
        }

        public boolean isBlank() {
            return blank;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
