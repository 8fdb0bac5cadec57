package com.talratia.taz.support;

import com.talratia.sensing.Logger;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * this is a state machine recognizing a marker, and parsing the following lines.
 */

public abstract class LineParser {

  /**
   * the buffer that holds the string lines, so that we can parse the content.
   */
  protected String[] lines;
  /**
   * The ring buffer keeps the last 5 lines. getOldestLine's 4 steps back depend on this size.
   */
  private final int capacity = 5;
  /**
   * points to the index of the latest line entered in the buffer.
   * when we start operating it is -1.
   */
  protected int lineIndex;
  public String marker;
  private Boolean matched;
  private int matchIndex;

  public LineParser() {
    lines = new String[capacity];
    lineIndex = -1;
    matched = false;
    matchIndex = -1;
  }

  /**
   * Parses the second field. For example, "priority=5 order=0" splits into [priority, 5, order, 0]
   * and gives 5. Non-numeric text gives 0 with a warning.
   */
  public static int parseIntField(String line) {
    String chunk = "";
    int intField = 0;
    try {
      chunk = splitField(line, 2);
      intField = Integer.parseInt(chunk);
    } catch (NumberFormatException e) {
      Logger.warn("error formating " + chunk
          + " as integer. using default value 0");
    }
    return intField;
  }

  private String currentLine() {
    return lines[lineIndex];
  }

  /**
   * @param num 1 based index
   */
  public static String splitField(String line, int num) {

    // The line is trimmed, then split on runs of '=', ',', ' ' and '/'. For example, "a/b, c=d"
    // gives [a, b, c, d], and num 3 gives "c". An index out of range gives "".
    String[] fields = line.trim().split("[=, /]+");
    int size = fields.length;
    return (num > 0 && num <= size) ? fields[num - 1] : "";
  }


  /**
   * Equivalent to storeLine followed by checkMatch. parseReader repeats the same steps inline.
   */
  private void addLine(String newLine) {
    lineIndex++;
    if (lineIndex == capacity) {
      lineIndex = 0;
    }
    lines[lineIndex] = newLine;
    if (!matched) {
      matchIndex = -1;
      if (lines[lineIndex].indexOf(marker) >= 0) {

        matched = true;
      }
    }
    if (matched) {
      // matchIndex is reset to -1 on every unmatched line, so the marker line is index 0 and the
      // line after it is index 1.
      matchIndex++;
      matched = parseLine(matchIndex, lines[lineIndex]);
    }
  }


  private void checkMatch() {
    if (!matched) {
      matchIndex = -1;
      if (lines[lineIndex].indexOf(marker) >= 0) {

        matched = true;
      }
    }
    if (matched) {
      matchIndex++;
      matched = parseLine(matchIndex, lines[lineIndex]);
    }
  }


  private void storeLine(String newLine) {
    lineIndex++;
    if (lineIndex == capacity) {
      lineIndex = 0;
    }
    lines[lineIndex] = newLine;

  }

  public final void parseReader(BufferedReader br) throws IOException {

    String line;
    try {

      while ((line = br.readLine()) != null) {
        lineIndex++;
        if (lineIndex == capacity) {
          lineIndex = 0;
        }
        lines[lineIndex] = line;
        if (!matched) {
          matchIndex = -1;
          if (lines[lineIndex].indexOf(marker) >= 0) {

            matched = true;
          }
        }
        if (matched) {
          matchIndex++;
          // When parseLine returns false, the marker search resumes on the next line.
          matched = parseLine(matchIndex, lines[lineIndex]);
        }

      }
    } catch (IOException e1) {
      throw new IOException(e1.getMessage() + ", while parsing.");
    }
  }


  /**
   * to be implemented, should parse line number "index", of this concrete parser
   *
   * @param index the 0 based index of the lines after our matcher was found
   * @param line  the line as it appeared in the output
   * @return true to keep parsing, false to stop!
   */
  public abstract boolean parseLine(int index, String line);

  /**
   * Steps 4 slots back around the 5-slot ring. For example, lineIndex 1 goes to 0, 4, 3, 2 and
   * returns lines[2]. Before five lines are read, that slot may be null.
   */
  public final String getOldestLine() {
    int steps = -4;
    int step = Math.abs(steps);
    int index = this.lineIndex;
    while (step > 0) {
      index--;
      if (index < 0) {
        index = capacity - 1;
      }
      step--;
    }

    return this.lines[index];
  }


}
