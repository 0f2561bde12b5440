/*
 * Declares a package-private interface with one no-argument void method, _142.
 */
package branorix.clientapis.emulator;

interface _We20 {

     public void _142();

}
