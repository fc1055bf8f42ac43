/* Stand-in for the Wearable data layer of Play services, which no registry serves: an in-process
   device with one connected node: that node is always connected. */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Collections;
import java.util.List;

public final class NodeApi {

    static final String NODE_ID = "watch";

    NodeApi() {}

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        return new PendingResult<>(new GetConnectedNodesResult());
    }

    public static final class GetConnectedNodesResult {

        private final List<Node> nodes = Collections.singletonList(new Node(NODE_ID));

        GetConnectedNodesResult() {}

        public List<Node> getNodes() {
            return nodes;
        }
    }
}
