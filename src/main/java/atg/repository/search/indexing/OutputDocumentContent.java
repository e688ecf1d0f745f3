package atg.repository.search.indexing;

import atg.core.util.StringUtils;
import atg.repository.search.indexing.specifier.OutputProperty;
import atg.repository.search.indexing.specifier.SecurityConstraints;
import atg.servlet.RequestLocale;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

/**
 * Holds the META and TEXT values for one indexed document and writes them as an html-shaped
 * document. The head holds the title and META properties, then comes a body of unlocalized TEXT,
 * then one more body per delayed locale. Entries keep insertion order, except composed properties,
 * which are written after all others.
 */
public class OutputDocumentContent implements ContextAwareOutputDocumentContent {
    public static String CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/OutputDocumentContent.java#3 $$Change: 1174377 $";

    /**
     * Type template for List.toArray. Being zero-length it is never written into, so one shared
     * instance is enough.
     */
    static final ValueAndSecurity[] EMPTY_VALUE_AND_SECURITY_ARRAY = new ValueAndSecurity[0];

    String    mTitle;
    List      mMetaPropertyAndValues = new ArrayList();
    List      mTextPropertyAndValues = new ArrayList();
    /**
     * Keyed by the OutputProperty object itself, not by its name, and each value is a position in
     * the matching list. Both maps stay null until the first summarized property arrives.
     */
    Map       mMetaPropertyNameToSummaryValueIndex;
    Map       mTextPropertyNameToSummaryValueIndex;
    boolean   mPrettyPrint;


    /** the title for the document. If null, no title is put into the output. */
    public void setTitle(String pTitle) { mTitle = pTitle; }

    /** the title for the document, as set by setTitle. */
    public String getTitle() { return mTitle; }

    /** set to true to have the resulting output human-readable. */
    public void setPrettyPrint(boolean pPrettyPrint) { mPrettyPrint = pPrettyPrint; }

    /** 
     * @return true if this content will be output in a human-readable form.
     * @see #setPrettyPrint
     */
    public boolean isPrettyPrint() { return mPrettyPrint; }


    /**
     * @return the count of META level properties in this document.
     */
    public int getMetaPropertyAndValuesCount() { return mMetaPropertyAndValues.size(); }

    /** 
     * @return the count of TEXT level properties in this document.
     */
    public int getTextPropertyAndValuesCount() { return mTextPropertyAndValues.size(); }

    /** support method for summarizing properties into a single output PropertyAndValue */
    public void addSummaryPropertyAndValue(OutputProperty pPropertySpecifier, 
                                           List           pPropertyAndValues,
                                           Map            pPropertyNameToSummaryValueIndex,
                                           Object         pValue,
                                           SecurityConstraints pSecurityConstraints,
                                           String         pScheme) {
        PropertyAndValue pavResult = null;
        pPropertySpecifier.getPropertyName();
        // The map must be the one paired with pPropertyAndValues, since its Integer values are
        // positions in that list. This method only indexes MultiPropertyAndValue entries, so the
        // addValueAndSecurity call below never reaches the throwing base version.
        Integer intIndex = (Integer) pPropertyNameToSummaryValueIndex.get(pPropertySpecifier);
        if (intIndex == null) {
            pavResult = new MultiPropertyAndValue(pPropertySpecifier, pValue, pSecurityConstraints, pScheme);
            // The index is taken before the add, so it equals the new entry's position; a list of
            // 3 entries gives index 3.
            intIndex = new Integer(pPropertyAndValues.size());
            pPropertyAndValues.add(pavResult);
            pPropertyNameToSummaryValueIndex.put(pPropertySpecifier, intIndex);
        } else {
            pavResult = (PropertyAndValue) pPropertyAndValues.get(intIndex);
            pavResult.addValueAndSecurity(pValue, pSecurityConstraints, pScheme);
        }
    }

    /** 
     * used by the indexing service to send properties to be placed in the 
     * TEXT section of the document. If pPropertySpecifier.isSummarizeMultipleInstances()
     * is true, the results are combined into a single entry
     */
    public void addTextPropertyValue(OutputProperty pPropertySpecifier, 
                                     Object pValue, 
                                     SecurityConstraints pSecurityConstraints,
                                     String pScheme) {
        // A summarized property shares one entry per OutputProperty across calls. Any other
        // property gets a new entry on every call, so repeated calls give duplicates in call
        // order.
        if (pPropertySpecifier.isSummarizeMultipleInstances()) {
            if (mTextPropertyNameToSummaryValueIndex == null) {
                mTextPropertyNameToSummaryValueIndex = new HashMap();
            }
            addSummaryPropertyAndValue(pPropertySpecifier, 
                                       mTextPropertyAndValues,
                                       mTextPropertyNameToSummaryValueIndex, 
                                       pValue, 
                                       pSecurityConstraints,
                                       pScheme);
        } else {
            mTextPropertyAndValues.add(new SinglePropertyAndValue(pPropertySpecifier, 
                                                                  pValue,
                                                                  pSecurityConstraints,
                                                                  pScheme));
        }
    }

    /** 
     * used by the indexing service to send properties to be placed in the 
     * META section of the document. If pPropertySpecifier.isSummarizeMultipleInstances()
     * is true, the results are combined into a single entry
     */
    public void addMetaPropertyValue(OutputProperty pPropertySpecifier, 
                                     Object pValue, 
                                     SecurityConstraints pSecurityConstraints,
                                     String pScheme) {
        pPropertySpecifier.getPropertyName();
        // Same split as addTextPropertyValue, against the META list and map.
        if (pPropertySpecifier.isSummarizeMultipleInstances()) {
            if (mMetaPropertyNameToSummaryValueIndex == null) {
                mMetaPropertyNameToSummaryValueIndex = new HashMap();
            }
            addSummaryPropertyAndValue(pPropertySpecifier, 
                                       mMetaPropertyAndValues,
                                       mMetaPropertyNameToSummaryValueIndex, 
                                       pValue, 
                                       pSecurityConstraints,
                                       pScheme);
        } else {
            mMetaPropertyAndValues.add(new SinglePropertyAndValue(pPropertySpecifier, 
                                                                  pValue,
                                                                  pSecurityConstraints,
                                                                  pScheme));
        }
    }

    /** 
     * Returns the object containing the TEXT property at a specified stored index.
     * This will be a SinglePropertyAndValue or a MultiPropertyAndValue 
     */
    public PropertyAndValue getTextPropertyValue(int pIndex) {
        return (PropertyAndValue) mTextPropertyAndValues.get(pIndex);
    }

    /** 
     * Returns the object containing the META property at a specified stored index.
     * This will be a SinglePropertyAndValue or a MultiPropertyAndValue 
     */
    public PropertyAndValue getMetaPropertyValue(int pIndex) {
        return (PropertyAndValue) mMetaPropertyAndValues.get(pIndex);
    }

    /** associates a property with one or more values */
    public static abstract class PropertyAndValue {

        /** which property this object refers to */
        OutputProperty mPropertySpecifier;

        /** construct for the given property */
        protected PropertyAndValue(OutputProperty pPropertySpecifier) {
            mPropertySpecifier = pPropertySpecifier;
        }

        /** 
         * @return true if this object contains MULTIPLE instances of
         * properties with values */
        public abstract boolean isMulti();


        /** 
         * @return the ValueAndSecurity object associated with this.
         * For summarized properties, only the first one is returned.
         */
        public abstract ValueAndSecurity getValueAndSecurity();

        /** 
         * @return the ValueAndSecurity objects associated with this.
         * For summarized properties, all instances are returned.
         */
        public abstract ValueAndSecurity[] getValueAndSecurities();

        /** 
         * @return the value associated with this. If there are more than one ValueAndSecurity,
         * this method returns the value from the first one.
         */
        public abstract Object getValue();

        /** 
         * @return the SecurityConstraints for this. If there are more than one ValueAndSecurity,
         * this method returns the SecurityConstraints from the first one.
         */
        public abstract SecurityConstraints getSecurityConstraints();

        /** adds a ValueAndSecurity to the list. Only supported by MultiPropertyAndValue.  */
        public void addValueAndSecurity(ValueAndSecurity pValueAndSecurity) {
            // Single entries hold exactly one value; only MultiPropertyAndValue overrides this.
            throw new UnsupportedOperationException();
        }

        /** adds a ValueAndSecurity to the list. Only supported by MultiPropertyAndValue.  */
        public void addValueAndSecurity(Object pValue,
                                        SecurityConstraints pSecurityConstraints,
                                        String pScheme) {
            addValueAndSecurity(new ValueAndSecurity(pValue, pSecurityConstraints, pScheme));
        }

        /** @return the OutputProperty that is the source of the properties for the value/securities here */
        public OutputProperty getPropertySpecifier() {
            return mPropertySpecifier;
        }
    }

    /** associates an OutputProperty with a value */
    public static class SinglePropertyAndValue extends PropertyAndValue {
        public static final String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/OutputDocumentContent.java#3 $$Change: 1174377 $";
        ValueAndSecurity    mValueAndSecurity;
        SecurityConstraints mSecurityConstraints;
        String              mScheme;
        public SinglePropertyAndValue(OutputProperty pPropertySpecifier, 
                                      Object pValue, 
                                      SecurityConstraints pSecurityConstraints,
                                      String pScheme) {
            super(pPropertySpecifier);
            mValueAndSecurity = new ValueAndSecurity(pValue, pSecurityConstraints, pScheme);
            mScheme = pScheme;
        }

        public boolean isMulti() { return false; }
        public SecurityConstraints getSecurityConstraints() { return mValueAndSecurity.getSecurityConstraints(); }
        public ValueAndSecurity getValueAndSecurity() { return mValueAndSecurity; }
        /**
         * A new one-element array on each call, so callers may keep or change it without touching
         * this entry.
         */
        public ValueAndSecurity[] getValueAndSecurities() { 
            return new ValueAndSecurity[] { mValueAndSecurity};
        }
        public Object getValue() { return mValueAndSecurity.getValue(); }

        public String getScheme() {
            return mScheme;
        }

    }

    /** associates an OutputProperty with multiple values */
    public static class MultiPropertyAndValue extends PropertyAndValue {
        public static final String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/OutputDocumentContent.java#3 $$Change: 1174377 $";
        /**
         * Never empty, because the constructor adds the first value, so get(0) below always
         * succeeds.
         */
        List  mValueAndSecurityList = new ArrayList(5);

        public MultiPropertyAndValue(OutputProperty     pPropertySpecifier, 
                                     Object             pValue, 
                                     SecurityConstraints pSecurityConstraints,
                                     String              pScheme) {
            super(pPropertySpecifier);
            mValueAndSecurityList.add(new ValueAndSecurity(pValue, pSecurityConstraints, pScheme));
        }

        public boolean isMulti() { return true; }
        public ValueAndSecurity getValueAndSecurity() { return (ValueAndSecurity) mValueAndSecurityList.get(0); }
        public ValueAndSecurity[] getValueAndSecurities() { 
            // Gives a fresh array sized to the list, in the order the values were added.
            return (ValueAndSecurity[]) mValueAndSecurityList.toArray(EMPTY_VALUE_AND_SECURITY_ARRAY);
        }
        public SecurityConstraints getSecurityConstraints() { return getValueAndSecurity().getSecurityConstraints(); }
        public Object getValue() { return getValueAndSecurity().getValue(); }
        public void addValueAndSecurity(ValueAndSecurity pValueAndSecurity) { mValueAndSecurityList.add(pValueAndSecurity); }

        public String getScheme() {
            return getValueAndSecurity().getScheme();
        }


    }

    protected void writeMetaProperty(ESXMLWriter            pESXMLWriter, 
                                     Context                pContext,
                                     PropertyAndValue       pPropAndValue, 
                                     OutputProperty         pPropCur) throws IOException, XMLWriterException {
        Object val = pPropAndValue.getValue();
        pPropAndValue.getSecurityConstraints();
        // Formatting runs before the suppress check. A suppressed property that reached here (one
        // with output property infos) is still formatted but writes nothing, and a null result
        // also writes nothing.
        ValueAndSecurity[] valAndSecs = pPropCur.applySummarizationAndFormatting(pPropCur.getPropertyName(),
                                                                                 pPropAndValue.getValueAndSecurities(),
                                                                                 pContext);
        if (pPropCur.isSuppress() || valAndSecs == null) return;
        for (int j = 0; j < valAndSecs.length; ++j) {
            val = valAndSecs[j].getValue();
            // Formatted values are cast to String, so formatting must yield Strings or this throws
            // ClassCastException. Blank values are dropped.
            if (StringUtils.isBlank((String) val)) {
                continue;
            }
            pESXMLWriter.writeMetaProperty(pPropCur, (String) val, valAndSecs[j].getSecurityConstraints(), valAndSecs[j].getScheme());
        }
    }

    /** write all the META properties */
    protected void writeMetaProperties(ESXMLWriter pESXMLWriter, Context pContext) throws IOException, XMLWriterException {
        Stack         deferred = new Stack();
        int len = getMetaPropertyAndValuesCount();
        for (int i = 0; i < len; ++i) {
            PropertyAndValue propAndValue = getMetaPropertyValue(i);
            OutputProperty propCur = propAndValue.getPropertySpecifier();
            // Suppressed properties with no output property infos skip formatting entirely, but
            // they still get postWriteNotify below.
            if (propCur.isSuppress() && propCur.getOutputPropertyInfos() == null) {
                continue;
            }
            // Composed properties go on a stack and are written after every plain one, in reverse
            // of their insertion order.
            if (propCur.isComposedProperty()) {
                deferred.push(propAndValue);
            } else {
                writeMetaProperty(pESXMLWriter, pContext, propAndValue, propCur);
            }
        }

        while (!deferred.empty()) {
            PropertyAndValue pav = (PropertyAndValue) deferred.pop();
            writeMetaProperty(pESXMLWriter, pContext, pav, pav.getPropertySpecifier());
        }

        // Notification runs only after all META output, for every entry, including skipped and
        // deferred ones.
        for (int ii = 0; ii < len; ++ii) {
            PropertyAndValue propAndValue = getMetaPropertyValue(ii);
            OutputProperty propCur = propAndValue.getPropertySpecifier();
            propCur.postWriteNotify(OutputProperty.ProcessNotifyType.META, pContext);
        }
    }

    protected void writeTextProperty(LocaleAwareESXMLWriter pLaWriter,
                                     Context                pContext,
                                     PropertyAndValue       pPropAndValue,
                                     OutputProperty         pPropCur) throws IOException, XMLWriterException {
        // Only properties whose locale matches the writer's current locale are written in this
        // pass; see matchesCurrentLocale.
        if (pLaWriter.matchesCurrentLocale(pPropCur)) {
            ValueAndSecurity[] valAndSecs = pPropCur.applySummarizationAndFormatting(pPropCur.getPropertyName(),
                                                                                     pPropAndValue.getValueAndSecurities(),
                                                                                     pContext);
            if (pPropCur.isSuppress() || valAndSecs == null) return;
            for (int j = 0; j < valAndSecs.length; ++j) {
                Object val = valAndSecs[j].getValue();

                if (StringUtils.isBlank((String) val)) {
                    continue;
                }

                // The body tag is opened lazily, only when a non-blank value is about to be
                // written, so a locale pass with nothing to write emits no body. In a locale pass
                // the body carries that locale's language.
                if (!"body".equals(pLaWriter.getTagStack().peek())) {
                    if (pLaWriter.getCurrentLocale() == null) {
                        pLaWriter.writeBody();
                    } else {
                        pLaWriter.writeBody(pLaWriter.getCurrentLocale().getLanguage());
                    }
                }

                pLaWriter.writeTextProperty(pPropCur,
                                            (String) val,
                                            valAndSecs[j].getSecurityConstraints());
            }
        } else {
            // Note that the current locale and that of the element don't match.
            if (pLaWriter.getCurrentLocale() == null && pPropCur.getLocale() != null) {
                // If writing non-locale text elements -- like we are --
                // then we note the existence of localized text
                // elements here so that we can write them out at the
                // right time.
                Locale localeLanguage = RequestLocale.getCachedLocale(pPropCur.getLocale().getLanguage());
                // A localized property met in the unlocalized pass is remembered by language, once
                // per language, so writeContent can give it its own body later. In locale passes
                // the current locale is set, so nothing is added then.
                if (! pLaWriter.getDelayedLocales().contains(localeLanguage)) {
                    pLaWriter.getDelayedLocales().add(localeLanguage);
                }
            }
        }
    }

    /** outputs all the TEXT properties for this document */
    protected void writeTextProperties(ESXMLWriter pESXMLWriter, Context pContext) throws IOException, XMLWriterException {

        // Needs a LocaleAwareESXMLWriter; any other ESXMLWriter throws ClassCastException here.
        LocaleAwareESXMLWriter laWriter = (LocaleAwareESXMLWriter) pESXMLWriter;
        Stack  deferred = new Stack();

        int len = getTextPropertyAndValuesCount();
        for (int i = 0; i < len; ++i) {
            PropertyAndValue propAndValue = getTextPropertyValue(i);
            OutputProperty propCur = propAndValue.getPropertySpecifier();

            if (propCur.isSuppress() && propCur.getOutputPropertyInfos() == null) {
                continue;
            }

            if (propCur.isComposedProperty()) {
                deferred.push(propAndValue);
            } else {
                writeTextProperty(laWriter, pContext, propAndValue, propCur);
            }
        } // for

        while (!deferred.empty()) {
            PropertyAndValue pav = (PropertyAndValue) deferred.pop();
            writeTextProperty(laWriter, pContext, pav, pav.getPropertySpecifier());
        }

        // Runs once per pass. With delayed locales, each TEXT property is notified once for the
        // unlocalized pass and again for each locale pass.
        for (int ii = 0; ii < len; ++ii) {
            PropertyAndValue propAndValue = getTextPropertyValue(ii);
            OutputProperty propCur = propAndValue.getPropertySpecifier();
            propCur.postWriteNotify(OutputProperty.ProcessNotifyType.TEXT, pContext);
        }
    }

    /**
     * An override must still return a LocaleAwareESXMLWriter, because writeContent and
     * writeTextProperties cast to it.
     */
    protected ESXMLWriter createESXMLWriter() {
        return new LocaleAwareESXMLWriter();
    }

    /** 
     * causes this document to send all the META followed by TEXT properties to
     * the given Writer.
     * Subclasses may override this to supplement this functionality. For example, a
     * subclass could add request attributes that activate various tags.
     */
    public void writeContent(Writer pWriter) throws IOException, XMLWriterException {
        // The null Context is passed on to applySummarizationAndFormatting and postWriteNotify.
        writeContent(pWriter, null);
    }

    /** 
     * causes this document to send all the META followed by TEXT properties to the given Writer.
     * The given Context should be the context associated with the document being output.
     * This context will be used to pass as much context info to the 
     * OutputProperty.applySummarizationAndFormatting call as possible.
     * Subclasses may override this to supplement this functionality. For example, a
     * subclass could add request attributes that activate various tags.
     */
    public void writeContent(Writer pWriter, Context pContext) throws IOException, XMLWriterException {
        LocaleAwareESXMLWriter xw = (LocaleAwareESXMLWriter) createESXMLWriter();
        xw.setWriter(pWriter);
        xw.setPrettyPrint(isPrettyPrint());
        // Tag order: html, head, optional title, META, close head, body, unlocalized TEXT, close
        // body, one body per delayed locale, then close html.
        xw.writeHtml();
        xw.writeHead();
        if (getTitle() != null) {
            xw.writeTitle(getTitle());
        }
        writeMetaProperties(xw, pContext);
        xw.writeCloseTag();
        xw.writeBody();
        writeTextProperties(xw, pContext);
        xw.writeCloseTag();

        if (xw.getDelayedLocales().size() > 0) {
            // Now we process the localized text element we found
            // earlier.
            for (int i = 0; i < xw.getDelayedLocales().size(); ++i) {
                Locale localeCur = (Locale) xw.getDelayedLocales().get(i);
                xw.setCurrentLocale(localeCur);
                // Each pass walks all TEXT properties again, and only those whose language matches
                // localeCur are written.
                writeTextProperties(xw, pContext);
                // Close only if this pass opened a body, which happens only when it wrote at least
                // one value.
                if ("body".equals(xw.getTagStack().peek())) {
                    xw.writeCloseTag();
                }
            }
        }
        // Closes the html tag opened by writeHtml.
        xw.writeCloseTag();

    }

    /**
     * An inner class, so each instance is bound to an enclosing OutputDocumentContent. It tracks
     * the locale of the current TEXT pass (null for unlocalized) and the locales kept for later
     * passes.
     */
    public class LocaleAwareESXMLWriter extends ESXMLWriter {
        public static final String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/OutputDocumentContent.java#3 $$Change: 1174377 $";

        Locale mCurrentLocale;
        List   mDelayedLocales = new ArrayList();
        public void setCurrentLocale(Locale pCurrentLocale) {
            mCurrentLocale = pCurrentLocale;
        }

        public Locale getCurrentLocale() {
            return mCurrentLocale;
        }

        public void setDelayedLocales(List pDelayedLocales) {
            mDelayedLocales = pDelayedLocales;
        }

        public List getDelayedLocales() {
            return mDelayedLocales;
        }

        /**
         * Compares language only, so en_US and en_GB match. A null locale matches only another
         * null locale.
         */
        public boolean matchesCurrentLocale(OutputProperty pOutputProperty) {
            if (getCurrentLocale() == null 
                && pOutputProperty.getLocale() == null) {
                return true;
            }

            if (getCurrentLocale() != null 
                && pOutputProperty.getLocale() != null
                && getCurrentLocale().getLanguage().equals(pOutputProperty.getLocale().getLanguage())) {
                return true;
            }
                    
            return false;
        }
    }
    

    /** copies the contents from pContent TO THIS object */
    public void copyFrom(OutputDocumentContent pContent) {
        mTitle = pContent .mTitle;
        // These are new lists holding the same PropertyAndValue objects. Adding a summarized value
        // to an existing entry in either object therefore changes it in both. The index maps are
        // copied too, and their positions stay valid because the lists keep the same order.
        mMetaPropertyAndValues = new ArrayList(pContent .mMetaPropertyAndValues);
        mTextPropertyAndValues = new ArrayList(pContent .mTextPropertyAndValues);
        // Null is kept rather than replaced by an empty map, matching the lazy creation in the add
        // methods.
        if (pContent .mMetaPropertyNameToSummaryValueIndex == null) {
            mMetaPropertyNameToSummaryValueIndex = null;
        } else {
            mMetaPropertyNameToSummaryValueIndex = new HashMap(pContent .mMetaPropertyNameToSummaryValueIndex);
        }
        if (pContent .mTextPropertyNameToSummaryValueIndex == null) {
            mTextPropertyNameToSummaryValueIndex = null;
        } else {
            mTextPropertyNameToSummaryValueIndex = new HashMap(pContent .mTextPropertyNameToSummaryValueIndex);
        }
        mPrettyPrint = pContent.mPrettyPrint;
        
    }

}
