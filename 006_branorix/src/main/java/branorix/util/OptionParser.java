/*
 * Reads command-line arguments against a list of accepted option names and stores them in a
 * Hashtable. It also records whether any argument was rejected. Options are read until the first
 * argument without a leading dash, or until an argument starting with "--". Every argument after
 * that point is joined into a single operand string.
 */
package branorix.util;

import java.util.Hashtable;

public class OptionParser {
    private Hashtable options;
    private boolean error;
    
    public OptionParser(String args[], String validopts[]) {
        int i;
        boolean done = false;
        StringBuffer op;
        
        error = false;
        op = new StringBuffer();
        options = new Hashtable();
        i = 0;
        
        /* Read the arguments into the options Hashtable.  Option keys in the
           Hashtable are stored without the leading dash, and have as value the
           option parameter, or an empty string if there is none.  Operands, if
           any, are joined with spaces and stored under the key " ".
        */
        while (i < args.length) {
            if (!done) {
                if (args[i].charAt(0) == '-') {
                    try {
                        // A lone "-" makes charAt(1) throw, and the catch turns that into an
                        // error.
                        if (args[i].charAt(1) != '-') {
                            int j;
                            String opt, param;
                            
                            opt = args[i].substring(1);
                            param = "";
                            
                            // A following argument without a leading dash becomes this option's
                            // parameter; with "-v file", "file" is stored as v's value and not as
                            // an operand.
                            if (i+1 < args.length && args[i+1].charAt(0) != '-') {
                                param = args[++i];
                            }
                            
                            for (j = 0; j < validopts.length; j++) {
                                if (validopts[j].equals(opt)) {
                                    break;
                                }
                            }
                            
                            // An unknown option only sets the error flag; parsing goes on and the
                            // option is not stored. A repeated option keeps its last parameter.
                            if (j == validopts.length) {
                                error = true;
                            }
                            else {
                                options.put(opt, param);
                            }
                        }
                        else {
                            // The "--" argument itself is dropped, and every later argument
                            // becomes an operand, even if it starts with a dash.
                            done = true;
                        }
                    }
                    catch (StringIndexOutOfBoundsException e) {
                        error = true;
                    }
                }
                else {
                    done = true;
                    // Steps back so that the loop's increment returns to this same argument, and
                    // the operand branch then collects it.
                    i--;
                }
            }
            else {
                if (op.length() != 0) {
                    op.append(" ");
                }
                op.append(args[i]);
            }
            
            i++;
        }
        
        if (op.length() > 0) {
            options.put(" ", op.toString());
        }
    }
    
    public boolean hasError() {
        return error;
    }
    
    public Hashtable getOptions() {
        return options;
    }
}
