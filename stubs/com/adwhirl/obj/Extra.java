/* Stand-in for AdWhirl's server extras, which no registry serves: location is off (0). */
package com.adwhirl.obj;

public class Extra {

    public int locationOn;
}
