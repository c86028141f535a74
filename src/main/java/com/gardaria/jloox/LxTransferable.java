/*
 * Wraps an LxComponent array for AWT data transfer under one flavor whose representation class is
 * LxComponent[]. The constructor stores a copy made by _copyData, which clones each component and
 * detaches it with _addNotify(null). It then rewires every cloned link to the matching handles of
 * the cloned components, which _getHandle finds. getTransferData hands out that stored array.
 */
package com.gardaria.jloox;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

////////////////////////////////////////////////////////////////
//
//	LxTransferable
//
////////////////////////////////////////////////////////////////
public final class LxTransferable implements Transferable {

    static Class componentArrayClass;

    /**
     * The flavor's class is loaded by the binary name of the LxComponent array type and cached in
     * componentArrayClass.
     */
    public static final DataFlavor jlooxFlavor =
	new DataFlavor ( componentArrayClass==null ?
        (componentArrayClass=classForName("[Lcom.gardaria.jloox.LxComponent;")) : componentArrayClass,
                "JLoox objects");	// [ == array

    private final LxComponent[] _data;

    public LxTransferable (LxComponent[] data) {
        _data = _copyData ( data );
    }

    static LxComponent[] _copyData (LxComponent[] data) {
        return _copyData(data,true);
    }

    /**
     * With paste false, a link is dropped when either handle could not be matched among the
     * copies, meaning _getHandle returned the original. For example, copying three components
     * where one link ends outside the array yields two. With paste true, every link is kept and
     * set to whatever handles came back, which may still be the originals.
     */
    static LxComponent[] _copyData (LxComponent[] data,boolean paste) {
        // A null array gives null; a null element would fail at clone.
        if ( data == null ) return null;
        LxComponent[] newData = new LxComponent[data.length];
        for (int i = 0; i < data.length; i++) {
            newData[i] = (LxComponent)data[i].clone();
            newData[i]._addNotify (null);
        }
        // check handles
        int nbOfRemovedComponents = 0;
        for (int i = 0; i < data.length; i++) {
            LxComponent link=newData[i];
            if (!(link instanceof LxAbstractLink))
                continue;
            // handle source and destination
            LxAbstractLink l = (LxAbstractLink)link;
            LxHandle n1=_getHandle(l.getHandle1(),data,newData);
            LxHandle n2=_getHandle(l.getHandle2(),data,newData);
            // test link validity
            if (!paste && (n1==l.getHandle1() || n2==l.getHandle2())) {
                newData[i]=null;
                nbOfRemovedComponents++;
            }
            else
                l.setHandles(n1,n2);
        }
        // Nothing was dropped, so the array with its original length and order is returned.
        if (nbOfRemovedComponents==0)
            return newData;
        // copy component to another array
        LxComponent[] validData=newData;
        // Compacts the survivors into a shorter array, keeping their relative order.
        newData=new LxComponent[data.length-nbOfRemovedComponents];
        int index=0;
        for (int i = 0; i < data.length; i++) {
            LxComponent ptrLink=validData[i];
            if (ptrLink==null)
                continue;
            newData[index++]=ptrLink;
        }
        return newData;
    }

    /**
     * Relies on newdata[i] being the clone of data[i]. It finds the original owner of the handle
     * and returns the handle at the same index in the clone, or an equal handle elsewhere in the
     * clone. Failing both, it adds a clone of the handle to the copy. Containers are searched
     * recursively. The original handle comes back when the handle has no owner or the owner is not
     * in the array, and the caller reads that as not copied.
     */
    private static LxHandle _getHandle(LxHandle handle,LxComponent[] data,LxComponent[] newdata) {
        LxComponent c = handle.getComponent();
        if (c==null) return handle;
        for (int i = 0; i < data.length; i++) {
            LxComponent nc = newdata[i];
            int nbOfHandlesNewDatas=nc.getHandleCount();
            if ( c == data[i] ) {	// Directly in 'data', no need to dig.
                int nbOfHandles=c.getHandleCount();
                for ( int n=0; n < nbOfHandles; n++ ) {
                    if ( handle == c.getHandle ( n ) ) {
                        // Matching uses LxHandle.equals, so any handle in the clone that compares
                        // equal counts, not just the identical object.
                        if (n<nbOfHandlesNewDatas && handle.equals(nc.getHandle(n)))
                            return nc.getHandle(n);	// Return handle at right index
                        // check in other handle
                        for (int j=0;j<nbOfHandles;j++) {
                            if (j<nbOfHandlesNewDatas && handle.equals(nc.getHandle(j)))
                                return nc.getHandle(j);	// Return handle at right index
                        }
                        // add new handle
                        LxHandle newHandle=(LxHandle)handle.clone();
                        nc.addHandle(newHandle);
                        return newHandle;
                    }
		}
                // The owner was found but does not list this handle, so the original is returned
                // unchanged.
                return handle;
            }
            else if ( nc instanceof LxContainer ){	// Dig
                // The recursion pairs the original container's components with the clone's by
                // index, so both must list them in the same order.
                LxContainer cc = (LxContainer)data[i];	// Search in sub-components
                LxHandle newHandle=_getHandle ( handle, cc.getComponents(), ((LxContainer)nc).getComponents() );
                if ( newHandle != handle ) return newHandle;	// Found
            }
	}
        return handle;
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (jlooxFlavor.equals(flavor)) {
            // Every caller receives the same array and component objects.
            return _data;	// Yes, _data, don't copy them here
        } else {
            // Other flavors raise IOException rather than UnsupportedFlavorException.
            throw new IOException("Unsupported data flavor: " + flavor);
        }
    }

    public DataFlavor[] getTransferDataFlavors() {
        // Builds a new one-element array on each call.
        return new DataFlavor[] { jlooxFlavor };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.equals(jlooxFlavor);
    }

    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
