package com.gardaria.jloox;

import javax.swing.JOptionPane;

/**
 * Main <tt>JLOOX</tt> class, built on {@link LxAbstractGraph}.
 * @see LxAbstractGraph
 */
public final class LxGraph extends LxAbstractGraph
{
  public String toString()
  {
    return "LxGraph";
  }
  
  /**
   * Displays version information for the stand-alone application.
   */
  static public void main(String[] args)
  {
    // The version string is printed to the console and also shown in the dialog.
    String str  = "Acme Graphics - www.acme.example \n\n";
    str        += "Java version: " + System.getProperty("java.version")+"\n";
    str        += "JLOOX version: " + "2.0.2.0"+"\n";
    System.out.println(str);
    // Builds one graph before the dialog opens; exit then ends the process once the dialog is
    // closed.
    new LxGraph();
    
    DialogFrame.showConfirmDialog(null, str, "Version Information",
        JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
    System.exit(0);
  }
}
