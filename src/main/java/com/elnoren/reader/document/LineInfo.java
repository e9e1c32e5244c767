/*
 * Describes one text line on a page: its index, position, size and the WordInfo entries it
 * contains. The string methods build text by casting each word's WordUnicod to char, one char per
 * word. The record methods pass the first or last WordInfo to toRecord. Most methods treat a null
 * words array as empty.
 */
package com.elnoren.reader.document;

import android.util.Log;

public class LineInfo {
    public int index = 0;
    public int x = 0;
    public int y = 0;
    public int Width = 0;
    public int Height = 0;
    public WordInfo[] words;
    public int RealwordNum = 0;

    @Override
    public String toString()
    {
        // The prefix is repeated inside every word's brackets and the entries are joined by
        // commas, as in [prefix w0],[prefix w1]; printLog splits on ], to log one entry per word.
        String prefix = "index:" + index + ", x:" + x + ", y:" + y + ", Width:" + Width
                + ", Height:" + Height + ", RealwordNum:" + RealwordNum + ", ";
        String write;
        if (words!=null){
            write = "";
            for (int i=0;i<words.length;i++){
                if (i==words.length-1){
                    write += "[" + prefix + words[i].toString() + "]";
                }else{
                    write += "[" + prefix + words[i].toString() + "]" + ",";
                }
            }
        }else{
            write = prefix;
        }

        return write;
    }

    public String toLineWord()
    {
        String write = "";

        if (words!=null){
            for (int i=0;i<words.length;i++){
                write = write + (char)words[i].WordUnicod;
            }
        }

        return write;
    }

    public String getLineSubString(int start, int end)
    {
        String write = "";

        if (words!=null){
            for (int i=0;i<words.length;i++){
                WordInfo word = words[i];
                // Both bounds are inclusive on each word's offset, and the words keep their array
                // order.
                if (word.offset >= start && word.offset <= end){
                    write = write + (char)words[i].WordUnicod;
                }
            }
        }

        return write;
    }

    public String firstWord()
    {
        String write = "";

        if (words!=null){
            for (int i=0;i<words.length;i++){
                // Only words[0] is taken; an empty array gives an empty string.
                if (i==1){
                    break;
                }
                write = write + (char)words[i].WordUnicod;
            }
        }

        return write;
    }

    public String lastWord()
    {
        String write = "";

        if (words!=null){
            for (int i=words.length-1;i>=0;i--){
                // Only the last element is taken.
                if (i==words.length-2){
                    break;
                }
                write = write + (char)words[i].WordUnicod;
            }
        }

        return write;
    }

    public WordInfo firstWordInfo(){
        WordInfo word = null;

        if (words!=null){
            for (int i=0;i<words.length;i++){
                if (i==1){
                    break;
                }
                word = words[i];
            }
        }

        return word;
    }

    public String firstWordToRecord(){
        // firstWordInfo returns null for a null or empty array, so this needs at least one word.
        return firstWordInfo().toRecord();
    }

    public String lastWordToRecord(){
        // Needs at least one word, for the same reason as firstWordToRecord.
        return lastWordInfo().toRecord();
    }

    public WordInfo lastWordInfo(){
        WordInfo word = null;

        if (words!=null){
            for (int i=words.length-1;i>=0;i--){
                if (i==words.length-2){
                    break;
                }
                word = words[i];
            }
        }

        return word;
    }

    public int allWordsWidth(){
        int width = 0;
        if (words==null){
            width = this.Width;
        }else{
            // Spans from the first word's x to the right edge of the last word: a first word at x
            // 10 and a last word at x 200 with width 16 give 206. This needs a non-empty array; a
            // null array falls back to Width.
            int left = words[0].x;
            WordInfo lastWord = words[words.length-1];
            width = lastWord.x + lastWord.width - left;
        }

        return width;
    }

    public String toWord(){
        String content = "";
        if (words!=null){
            for (int i=0;i<words.length;i++){
                // Uses WordInfo.toWord rather than the char cast that toLineWord uses.
                content +=words[i].toWord();
            }
        }

        return content;
    }

    public void printLog(String key)
    {
        String word = this.toString();
        printArray(key, word.split("],"));
    }


    private void printArray(String key, String[] word)
    {
        for (int i=0;i<word.length;i++){
            // A null key is replaced once with PageWordInfo, and that tag is kept for the rest of
            // the loop.
            if (null == key || key == "")
            {
                key = "PageWordInfo";
            }
            Log.d(key, word[i]);
        }
    }
}
