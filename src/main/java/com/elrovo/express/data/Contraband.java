/*
 * Description with a list of item strings and a list of keywords, both starting empty.
 */
package com.elrovo.express.data;

import java.util.ArrayList;

public class Contraband {
    public ArrayList<String> items = new ArrayList<>();
    public String description;
    public ArrayList<String> keywords = new ArrayList<>();
}
