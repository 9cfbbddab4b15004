// Stand-in for the outside library com.perfectcorp.model: the store's products of one look.
package com.perfectcorp.model.network.store;

import com.perfectcorp.model.Model;

import java.util.ArrayList;
import java.util.List;

public class QueryProductByLookResponse extends Model {
    public String lookGuid;
    public List<QueryProductBySkuResponse> products = new ArrayList<>();
}
