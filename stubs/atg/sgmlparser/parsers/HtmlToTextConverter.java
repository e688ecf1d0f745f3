// Stand-in for the host platform's atg.sgmlparser.parsers.HtmlToTextConverter, written from this project's calls.
package atg.sgmlparser.parsers;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Converts HTML to plain text with the JDK's HTML parser: tags, comments, scripts and styles are
 * dropped and character entities decoded. By default block elements and line breaks start new
 * lines; after initializeForMinimalisim all white space collapses to single spaces.
 */
public class HtmlToTextConverter {
  private boolean mMinimal;

  /** Produces the most compact text: one line, single spaces, no layout. */
  public void initializeForMinimalisim() {
    mMinimal = true;
  }

  /** Returns the text content of pHtml (null gives null). */
  public String htmlToText(String pHtml) throws HtmlToTextConverterError {
    if (pHtml == null)
      return null;
    TextCollector collector = new TextCollector();
    try {
      new ParserDelegator().parse(new StringReader(pHtml), collector, true);
    }
    catch (IOException | RuntimeException e) {
      throw new HtmlToTextConverterError("Cannot convert HTML to text", e);
    }
    return collector.getText();
  }

  /** Collects the text the parser reports, outside script and style elements. */
  private class TextCollector extends HTMLEditorKit.ParserCallback {
    private final StringBuilder mText = new StringBuilder();
    private int mSkipDepth;

    @Override
    public void handleText(char[] pData, int pPos) {
      if (mSkipDepth > 0)
        return;
      for (char c : pData) {
        if (Character.isWhitespace(c) || c == '\u00a0')
          appendSpace();
        else
          mText.append(c);
      }
    }

    @Override
    public void handleStartTag(HTML.Tag pTag, MutableAttributeSet pAttributes, int pPos) {
      if (pTag == HTML.Tag.SCRIPT || pTag == HTML.Tag.STYLE)
        mSkipDepth++;
      else
        separate(pTag);
    }

    @Override
    public void handleEndTag(HTML.Tag pTag, int pPos) {
      if (pTag == HTML.Tag.SCRIPT || pTag == HTML.Tag.STYLE)
        mSkipDepth = Math.max(0, mSkipDepth - 1);
      else
        separate(pTag);
    }

    @Override
    public void handleSimpleTag(HTML.Tag pTag, MutableAttributeSet pAttributes, int pPos) {
      separate(pTag);
    }

    /** Block elements and line breaks separate text: a new line, or a space when minimal. */
    private void separate(HTML.Tag pTag) {
      if (!(pTag.isBlock() || pTag.breaksFlow()))
        return;
      if (mMinimal) {
        appendSpace();
        return;
      }
      trimTrailingSpace();
      if (mText.length() > 0 && mText.charAt(mText.length() - 1) != '\n')
        mText.append('\n');
    }

    private void appendSpace() {
      int len = mText.length();
      if (len > 0 && mText.charAt(len - 1) != ' ' && mText.charAt(len - 1) != '\n')
        mText.append(' ');
    }

    private void trimTrailingSpace() {
      while (mText.length() > 0 && mText.charAt(mText.length() - 1) == ' ')
        mText.setLength(mText.length() - 1);
    }

    String getText() {
      return mText.toString().trim();
    }
  }
}
