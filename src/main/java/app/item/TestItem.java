package app.item;

import app.tell.model.TellItem;
import java.io.Serializable;

/**
 * Base of every item. It implements Serializable, so subclass fields must be serializable when an
 * item is written, including the contents of BreatherItem's list.
 */
public abstract class TestItem implements Serializable {
    /**
     * Group the item belongs to
     */
    private Number groupId;

    /**
     * The ANSITEM property of the resource that this test renders.
     */
    private Number itemId;

    /**
     * The item type id.
     */
    private Number typeId;

    /**
     * Name of the item type.
     */
    private String typeName;

    /**
     * Time to wait before the item starts.
     */
    private Number initialTimeout;

    /**
     * Time to wait at the end of the item.
     */
    private Number endTimeout;

    /**
     * Maximum amount of time the item will be displayed.
     */
    private Number maxDuration;

    public TestItem(Number typeId,
                    Number itemId,
                    String typeName,
                    Number initialTimeout,
                    Number endTimeout,
                    Number maxDuration) {
        setTypeId(typeId);
        setItemId(itemId);
        setTypeName(typeName);
        setInitialTimeout(initialTimeout);
        setEndTimeout(endTimeout);
        setMaxDuration(maxDuration);
    }

    public Number getGroupId() {
        return groupId;
    }

    public Number getItemId() {
        return itemId;
    }

    public Number getMaxDuration() {
        return maxDuration;
    }

    public Number getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setEndTimeout(Number endTimeout) {
        this.endTimeout = endTimeout;
    }

    public void setGroupId(Number groupId) {
        this.groupId = groupId;
    }

    public void setInitialTimeout(Number initialTimeout) {
        this.initialTimeout = initialTimeout;
    }

    public void setItemId(Number itemId) {
        this.itemId = itemId;
    }

    public void setMaxDuration(Number maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setTypeId(Number typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public abstract ItemRepresentation getItemRepresentation();

    /**
     * groupId is set only here, so items built with the explicit constructor keep a null group
     * until setGroupId is called. typeName is not set here and stays null.
     */
    public TestItem(TellItem tellItem) {
        setTypeId(tellItem.getItemType());
        setItemId(tellItem.getAnsitem());
        setGroupId(tellItem.getGroup());
        setInitialTimeout(tellItem.getInitialTime());
        // maxTime is truncated to an int, then integer-divided by 10: 125 gives 12, and 9 gives 0.
        // When maxTime is null, maxDuration stays null.
        if (tellItem.getMaxTime() != null)
            setMaxDuration(tellItem.getMaxTime().intValue() / 10);
        setEndTimeout(tellItem.getEndTime());
    }
}
