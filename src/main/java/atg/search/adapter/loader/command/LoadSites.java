package atg.search.adapter.loader.command;

import atg.search.adapter.customization.CompareCustomCommandResult;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a LoaderCommand to add or update a list of sites 
 * (with labels) in the search engine.
 */
@SuppressWarnings("serial")
public class LoadSites extends CustomizationItemCommand{   
    public static String 
      CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/LoadSites.java#3 $$Change: 1174377 $";
    
    public static final String COMMAND_NAME = "LoadSites";

    private String mContentSetId;
    private Map<String,String> mSites;
    private boolean mMultisite;

    /**
     * Returns the command name.
     */
    @Override
    public String getCommandName() {
        return COMMAND_NAME;
    }

    /**
     * Returns the content set id whose sites are being reloaded.
     */
    public String getContentSetId() {
        return mContentSetId;
    }

    /**
     * Sets the content set id whose sites are being reloaded.
     */
    public void setContentSetId(String pContentSetId) {
        this.mContentSetId = pContentSetId;
    }

    /**
     * Returns a map containing site ids as keys, and labels as values.
     */
    public Map<String, String> getSites() {
        return mSites;
    }

    /**
     * Sets the map containing site ids as keys, and labels as values
     * for the specified content set.
     */
    public void setSites(Map<String, String> pSites) {
        this.mSites = pSites;
    }

    /**
     * Returns true if the content set is multi-site, false if it is
     * single-site.
     */
    public boolean isMultisite() 
    {
      return mMultisite;
    }

    /**
     * Sets the value true for a multi-site content set, false for
     * one single-site.
     */
    public void setMultisite(boolean pMultisite)
    {
      this.mMultisite = pMultisite;
    }

    /**
     * Creates a Load sites command.
     */
    public LoadSites (boolean pMultisite, String pContentSetId, Map<String,String> pSites) 
    {
        mMultisite = pMultisite;
        mContentSetId = pContentSetId;
        // The caller's map is stored as is, not copied. Later changes to it show up in this
        // command and in compareTo.
        mSites = pSites;
    }

    @Override
    public CompareCustomCommandResult compareTo(CustomizationItemCommand pCommand, boolean pReverse) 
    {
        CompareCustomCommandResult result = new CompareCustomCommandResult();
        // With pReverse set, pCommand is ignored. A null or empty site map yields a result with
        // neither equality nor changed commands.
        if (pReverse)
        {  // Generate a command that just removes all existing sites
            // for this item.
            if (getSites() != null && !getSites().isEmpty()) 
            {  // There are existing sites to remove.
                // Same content set and multisite flag but an empty site map, so loading it clears
                // every existing site.
                LoadSites reverseCommand = new LoadSites(isMultisite(), getContentSetId(), new HashMap<String,String>());
                Map<String,CustomizationItemCommand> reverseCommandsMap = new HashMap<String,CustomizationItemCommand>();
                reverseCommandsMap.put(getContentSetId(), reverseCommand);
                result.setChangedCommandsPerLPMap(reverseCommandsMap);
            }
        }
        else
        {
          boolean diff = false;
          if (pCommand != null && pCommand instanceof LoadSites) 
          {
            LoadSites sitesCommand = (LoadSites) pCommand;
            // A different or null content set ID, or a non-LoadSites command, leaves the result
            // with neither equality nor changes.
            if (mContentSetId != null && mContentSetId.equals(sitesCommand.getContentSetId())) 
            {
              // Site IDs and labels are both compared. {"a":"A"} against {"a":"B"}, {"a"} against
              // {"a","b"}, or either map being null, is a difference.
              if ((mSites != null && sitesCommand.getSites() != null) && (mSites.equals(sitesCommand.getSites())))
              {
                result.setEquals(true);
              }
              else 
              {
                diff = true;
              }
            }
          }
          else if (pCommand == null) 
          {  // The command is new, so it must be transmitted to the search engine.
            diff = true;
          }
          if (diff)
          {
            Map<String,CustomizationItemCommand> commands = new HashMap<String,CustomizationItemCommand>();
            // Keyed by content set ID. A null ID becomes a null HashMap key.
            commands.put(mContentSetId,this);
            result.setChangedCommandsPerLPMap(commands);
          }
        }
        return result;
    }
}
