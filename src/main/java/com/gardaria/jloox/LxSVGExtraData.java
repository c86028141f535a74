/*
 * Keeps extra SVG output data for each component: a link URL and target, attribute name/value
 * pairs, child element strings and script text. All of it sits in a hashtable keyed by
 * LxComponent. Every getter and setter goes through getObjectExtraData, which creates an empty
 * record on first access, so even a read adds an entry. The clear methods only look records up and
 * do nothing for components that have none. The write methods print the stored extras to a
 * PrintStream, indenting child elements with the prefix set through setIndentation.
 */
package com.gardaria.jloox;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

////////////////////////////////////////////////////////////////
//
//	LxSVGExtraData
//
////////////////////////////////////////////////////////////////
public class LxSVGExtraData
{

    /**
     * Per-component record whose strings start empty and whose attribute table and child list are
     * created by the constructor, so a fresh record never holds null in them.
     */
    class ExtraData {
        public String     _linkUrl    = "";
        public String     _linkTarget = "";
        public Properties _attributes = null;
        public Vector     _childElement=null;    // content between tag begin and tag end
        public String     _script     = "";

        public ExtraData () {
            _attributes=new Properties();
            _childElement=new Vector();
        }
    }

    /**
     * Maps each LxComponent to its ExtraData, using the component's own equals and hashCode for
     * lookup.
     */
    Hashtable                _objectData   = null;
    /**
     * Prefix printed before each child element by writeObjectChildElements; empty until
     * setIndentation is called.
     */
    String 			 _indentation = "";

    public LxSVGExtraData () {
        _objectData = new Hashtable();
    }

    /**
     * Shared lookup behind every getter and setter, so asking for data of an unknown component
     * leaves an empty record in _objectData until clearObjectExtraData removes it.
     */
    private ExtraData getObjectExtraData(LxComponent obj)
    {
        ExtraData extra=null;
        extra=(ExtraData)_objectData.get(obj);
        // always create data if non-exists
        if (extra==null) {
            extra=new ExtraData ();
            _objectData.put(obj,extra);
        }
        return extra;
    }

    public void clearObjectExtraData(LxComponent obj)
    {
        _objectData.remove(obj);
    }

    /**
     * Uses a plain get rather than getObjectExtraData, so clearing never creates a record; the
     * same holds for the other clear methods.
     */
    public void clearObjectLinkUrl(LxComponent obj)
    {
        ExtraData extra=null;
        extra=(ExtraData)_objectData.get(obj);
        if (extra!=null) {
            extra._linkUrl="";
            extra._linkTarget="";
        }
    }

    public void clearObjectAttributes(LxComponent obj)
    {
        ExtraData extra=null;
        extra=(ExtraData)_objectData.get(obj);
        if (extra!=null) {
            extra._attributes.clear();
        }
    }

    public void clearObjectChildElements(LxComponent obj)
    {
        ExtraData extra=null;
        extra=(ExtraData)_objectData.get(obj);
        if (extra!=null) {
            extra._childElement.clear();
        }
    }

    public void clearObjectScript(LxComponent obj)
    {
        ExtraData extra=null;
        extra=(ExtraData)_objectData.get(obj);
        if (extra!=null) {
            extra._script="";
        }
    }

    // LinkUrl
    public void setObjectLinkUrl(LxComponent obj,String url) {
        ExtraData extra;
        extra=getObjectExtraData(obj);
        extra._linkUrl=url;
    }

    public String getObjectLinkUrl(LxComponent obj) {
        ExtraData extra;
        extra=getObjectExtraData(obj);
        return extra._linkUrl;
    }

    // LinkTarget
    public void setObjectLinkTarget(LxComponent obj,String target) {
        ExtraData extra;
        extra=getObjectExtraData(obj);
        extra._linkTarget=target;
    }

    public String getObjectLinkTarget(LxComponent obj) {
        ExtraData extra;
        extra=getObjectExtraData(obj);
        return extra._linkTarget;
    }

    // Attribute
    public void setObjectAttribute(LxComponent obj,String name,String value) {
        ExtraData extra=null;
        extra=getObjectExtraData(obj);
        extra._attributes.setProperty(name,value);
    }

    public String getObjectAttribute(LxComponent obj,String name) {
        ExtraData extra=null;
        extra=getObjectExtraData(obj);
        // Returns null when no attribute of that name was set, because the table is built with no
        // defaults.
        return extra._attributes.getProperty(name);
    }

    /**
     * Builds pairs in the form key="value" followed by one space, in hashtable order; for example
     * attributes id=a and width=10 give id="a" width="10" with a trailing space, in either order.
     * Values are inserted as stored. With no attributes the result is the empty string.
     */
    public String getObjectAttributes(LxComponent obj)
    {
        ExtraData extra=null;
        extra=getObjectExtraData(obj);

        String attributesString="";
        for (Enumeration e = extra._attributes.keys(); e.hasMoreElements();) {
            String key=(String)e.nextElement();
            if (key==null)
                continue;
            String value=extra._attributes.getProperty(key);
            attributesString+=key+"=\""+value+"\" ";
        }
        return attributesString;
    }

    // ChildElement
    public void setObjectChildElement(LxComponent obj,String element) {
        ExtraData extra;
        extra=getObjectExtraData(obj);
        // Appends rather than replaces, so repeated calls accumulate elements in call order, and
        // that order is the position used by getObjectChildElement.
        extra._childElement.add(element);
    }

    public String getObjectChildElement(LxComponent obj,int position) {
        ExtraData extra;
        extra=getObjectExtraData(obj);
        // A position outside 0 to size-1 makes Vector.get throw ArrayIndexOutOfBoundsException.
        return (String)extra._childElement.get(position);
    }

    public Vector getObjectChildElements(LxComponent obj) {
        ExtraData extra;
        extra=getObjectExtraData(obj);
        // Returns the stored vector itself, so changes made by the caller change what is written
        // later.
        return extra._childElement;
    }

    // Script
    public void setObjectScript(LxComponent obj,String script) {
        ExtraData extra;
        extra=getObjectExtraData(obj);
        extra._script=script;
    }

    public String getObjectScript(LxComponent obj) {
        ExtraData extra;
        extra=getObjectExtraData(obj);
        return extra._script;
    }

    public void writeObjectAttributes(PrintStream p,LxComponent obj)
    {
        String attributes;
        attributes=getObjectAttributes(obj);
        // The attribute string already ends with a space, so it is printed unchanged and nothing
        // is printed when there are no attributes.
        if (attributes!=null && !attributes.equals("")) {
            p.print(attributes);
        }
    }

    public void writeObjectChildElements(PrintStream p,LxComponent obj)
    {
        Vector childElements;
        childElements=getObjectChildElements(obj);
        // The leading newline is printed whenever the list is non-empty, even if every entry is
        // null or empty and then skipped.
        if (childElements!=null && childElements.size()>0) {
            p.print("\n");
            for (int i=0;i<childElements.size();i++) {
                String element=(String)childElements.get(i);
                if (element==null || element.equals(""))
                    continue;
                // Each element goes on its own line, preceded by the current indentation.
                p.print(_indentation+element+"\n");
            }
        }
    }

    public void writeObjectScript(PrintStream p,LxComponent obj)
    {
        String command;
        command=getObjectScript(obj);
        // Nothing is printed for a null or empty script.
        if (command!=null && !command.equals(""))
            p.print(command);
    }

    /**
     * Affects only later calls to writeObjectChildElements.
     */
    void setIndentation(String indentation) {
        _indentation = indentation;
    }
}
