/*
 * Description plus a list of item strings that starts empty rather than null.
 */
package com.elrovo.express.data;

import java.util.ArrayList;

public class Chemical {
    public ArrayList<String> items = new ArrayList<>();
    public String description;
}
