/*
 * Holds one pending API action: the action, the kind of object it targets and that object's id,
 * plus the item's own id and a flag on whether the object id is local. Plain getters and setters
 * expose the fields. equals matches two items on action, object type and object id only, and
 * toString puts every field on its own line for logging.
 */
package com.zallelia.android.comptadroid.model;

import com.zallelia.android.comptadroid.constantes.EApiActionType;
import com.zallelia.android.comptadroid.constantes.EApiObjectType;

public class ApiQueueItem
{
    /**
     * The item's own id. It is not part of equals, so two items with different ids but the same
     * target compare equal.
     */
    private long            _id;
    private EApiActionType  _action;
    private EApiObjectType  _object_type;
    private long            _object_id;
    /**
     * Marks whether _object_id is a local id. It is also left out of equals.
     */
    private boolean         _is_oid_local;

    public ApiQueueItem(long id, EApiActionType action, EApiObjectType type, long oid, boolean oid_local)
    {
        _id              = id;
        _action          = action;
        _object_type     = type;
        _object_id       = oid;
        _is_oid_local    = oid_local;
    }

    public long get_id()
    {
        return _id;
    }

    public void set_id(long _id)
    {
        this._id = _id;
    }

    public EApiActionType get_action()
    {
        return _action;
    }

    public void set_action(EApiActionType _action)
    {
        this._action = _action;
    }

    public EApiObjectType get_object_type()
    {
        return _object_type;
    }

    public void set_object_type(EApiObjectType _object_type)
    {
        this._object_type = _object_type;
    }

    public long get_object_id()
    {
        return _object_id;
    }

    public void set_object_id(long _object_id)
    {
        this._object_id = _object_id;
    }

    public boolean is_is_oid_local()
    {
        return _is_oid_local;
    }

    public void set_is_oid_local(boolean _is_oid_local)
    {
        this._is_oid_local = _is_oid_local;
    }

    /**
     * This overloads Object.equals with a typed parameter, so it is chosen only where the
     * argument's static type is ApiQueueItem. Checks run in the order action, object type, object
     * id and stop at the first mismatch. A null remote, or a null action or type on remote,
     * throws.
     */
    public boolean equals(ApiQueueItem remote)
    {
        boolean isEqual = true;

        if(!remote.get_action().equals(this.get_action()))
        {
            isEqual = false;
        }
        else if(!remote.get_object_type().equals(this.get_object_type()))
        {
            isEqual = false;
        }
        else if(remote.get_object_id() != this.get_object_id())
        {
            isEqual = false;
        }

        return isEqual;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("ApiQueueItem {\n");
        sb.append("    id:     ").append(_id).append("\n");
        // toString is called on the enums directly, so a null action or object type throws here.
        sb.append("    action: ").append(_action.toString()).append("\n");
        sb.append("    object: ").append(_object_type.toString()).append("\n");
        sb.append("    oid:    ").append(_object_id).append("\n");
        sb.append("    oidloc: ").append(_is_oid_local ? "TRUE" : "FALSE").append("\n");
        sb.append("}\n");

        return sb.toString();
    }
}
