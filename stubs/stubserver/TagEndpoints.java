/*
 * Stand-in for the app's own backend, which can't be had: the user's tag groups and tags.
 * tag/list sends the groups changed since the app's last refresh ("t", in milliseconds; 0 for
 * all), each with its tags; tag/submitgroup and tag/submit add or rename a group or a tag.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.StubServer.ApiError;

final class TagEndpoints {

    private TagEndpoints() {
    }

    static void register(StubServer server) {
        Store store = server.store;

        // status: the tags' status to send, -1 for all.
        server.route("tag/list", call -> {
            Store.User user = Endpoints.user(store, call);
            long since = call.param("t") == null ? 0 : Long.parseLong(call.param("t"));
            int status = call.param("status") == null ? -1 : Integer.parseInt(call.param("status"));
            JsonArray list = new JsonArray();
            for (Store.TagGroup group : store.tagGroups) {
                if (!group.userid.equals(user.id) || group.updatetime <= since) continue;
                JsonObject item = Store.GSON.toJsonTree(group).getAsJsonObject();
                JsonArray tags = new JsonArray();
                for (Store.Tag tag : group.taglist) {
                    if (status == -1 || tag.status == status) tags.add(Store.GSON.toJsonTree(tag));
                }
                item.add("taglist", tags);
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });

        // id: the group to rename; none adds a group.
        server.route("tag/submitgroup", call -> {
            Store.User user = Endpoints.user(store, call);
            String name = call.need("name");
            String id = call.param("id");
            for (Store.TagGroup other : store.tagGroups) {
                if (other.userid.equals(user.id) && other.name.equals(name) && !other.id.equals(id)) {
                    throw new ApiError(400, "标签组已存在");
                }
            }
            Store.TagGroup group;
            if (id == null || id.isEmpty()) {
                group = new Store.TagGroup();
                group.id = "tg" + store.nextId();
                group.userid = user.id;
                store.tagGroups.add(group);
            } else {
                group = store.findTagGroup(user, id);
                if (group == null) throw new ApiError(400, "标签组不存在");
            }
            group.name = name;
            group.updatetime = System.currentTimeMillis();
            return new JsonObject();
        });

        // id: the tag of the group to rename; none adds a tag to the group.
        server.route("tag/submit", call -> {
            Store.User user = Endpoints.user(store, call);
            Store.TagGroup group = store.findTagGroup(user, call.need("groupid"));
            if (group == null) throw new ApiError(400, "标签组不存在");
            String name = call.need("name");
            String id = call.param("id");
            Store.Tag tag = null;
            for (Store.Tag other : group.taglist) {
                if (other.name.equals(name) && !other.id.equals(id)) throw new ApiError(400, "标签已存在");
                if (other.id.equals(id)) tag = other;
            }
            if (id == null || id.isEmpty()) {
                tag = new Store.Tag();
                tag.id = "t" + store.nextId();
                group.taglist.add(tag);
            } else if (tag == null) {
                throw new ApiError(400, "标签不存在");
            }
            tag.name = name;
            group.updatetime = System.currentTimeMillis();
            return new JsonObject();
        });
    }
}
