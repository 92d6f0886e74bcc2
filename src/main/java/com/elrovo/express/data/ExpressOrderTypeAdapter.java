/*
 * Gson TypeAdapter that builds an ExpressOrder by streaming one JSON object token by token. Date
 * fields are accepted as numbers, numeric strings, blanks or null, and blanks and null become 0.
 * Each recognised key assigns one field and goes back to the loop. Unknown keys are skipped, so
 * extra server fields don't stop parsing.
 */
package com.elrovo.express.data;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ExpressOrderTypeAdapter extends TypeAdapter<ExpressOrder> {
    @Override
    public void write(JsonWriter out, ExpressOrder value) throws IOException {

    }

    @Override
    public ExpressOrder read(JsonReader in) throws IOException {
        JsonToken peek = in.peek();
        ExpressOrder order = new ExpressOrder();
        // Only an object is parsed; any other leading token returns an order with all fields at
        // their default values.
        if (peek.equals(JsonToken.BEGIN_OBJECT)) {
            in.beginObject();
            String name;
            // Every branch consumes exactly one value after its name, so the next peek is always
            // either another NAME or END_OBJECT.
            while (!in.peek().equals(JsonToken.END_OBJECT)) {
                peek = in.peek();
                if (peek.equals(JsonToken.NAME)) {
                    name = in.nextName();
                    if (name.equals("end_date")) {
                        if (in.peek() == JsonToken.NULL) {
                            in.nextNull();
                            order.terminateDate = 0;
                            continue;
                        }
                        String value = in.nextString();
                        // Null or blank gives 0, and "1500000000" gives 1500000000L. A non-numeric
                        // string throws NumberFormatException from Long.valueOf. nextString also
                        // accepts a bare JSON number.
                        order.terminateDate = isEmpty(value) ? 0 : Long.valueOf(value);
                        continue;
                    }
                    if (name.equals("creation_date")) {
                        if (in.peek() == JsonToken.NULL) {
                            in.nextNull();
                            order.creationDate = 0;
                            continue;
                        }
                        String value = in.nextString();
                        order.creationDate = isEmpty(value) ? 0 : Long.valueOf(value);
                        continue;
                    }
                    // String fields use nextString, which throws IllegalStateException on a JSON
                    // null instead of storing null.
                    if (name.equals("id")) {
                        order.orderId = in.nextString();
                        continue;
                    }
                    if (name.equals("address")) {
                        order.address = in.nextString();
                        continue;
                    }
                    // nextDouble reads the coordinate as a JSON number.
                    if (name.equals("lat")) {
                        order.lat = in.nextDouble();
                        continue;
                    }
                    if (name.equals("lng")) {
                        order.lng = in.nextDouble();
                        continue;
                    }
                    if (name.equals("phone")) {
                        order.phone = in.nextString();
                        continue;
                    }
                    if (name.equals("other")) {
                        order.other = in.nextString();
                        continue;
                    }
                    if (name.equals("finish_date")) {
                        if (in.peek() == JsonToken.NULL) {
                            in.nextNull();
                            order.doneDate = 0;
                            continue;
                        }
                        String value = in.nextString();
                        order.doneDate = isEmpty(value) ? 0 : Long.valueOf(value);
                        continue;
                    }
                    // Only isDone is derived here, true for exactly "finished"; the int status
                    // field stays untouched.
                    if (name.equals("status")) {
                        String value = in.nextString();
                        order.isDone = value.equals("finished");
                        continue;
                    }
                    // Skips the whole value, including nested objects or arrays, for every key not
                    // handled above.
                    in.skipValue();
                }
            }
            in.endObject();
        }
        return order;
    }

    /**
     * True for null, "" or whitespace-only text such as "  ".
     */
    public static boolean isEmpty(String orig) {
        return orig == null || orig.trim().equals("");
    }
}
