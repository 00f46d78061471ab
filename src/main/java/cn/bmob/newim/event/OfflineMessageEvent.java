/*
 * Bundles offline MessageEvents, grouped in a map of lists, with a total count; the count is
 * stored as given and is not derived from the map's contents.
 */
package cn.bmob.newim.event;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class OfflineMessageEvent implements Serializable {

    private Map<String,List<MessageEvent>> eventMap;
    private int totalNumber;

    public OfflineMessageEvent(int totalNumber,Map<String,List<MessageEvent>> eventMap){
        this.eventMap=eventMap;
        this.totalNumber=totalNumber;
    }

    public Map<String,List<MessageEvent>> getEventMap(){
        return eventMap;
    }

    public int getTotalNumber(){
        return totalNumber;
    }

}
