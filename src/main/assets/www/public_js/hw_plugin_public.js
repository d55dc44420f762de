/*
 * hw_plugin_public.js: the public script of the app's web pages and plug-in pages
 * (PluginUtils.copyPublicJs copies it into each plug-in).
 * The app's bridge stands as window.AppJSBridge. It answers a call by calling the named function
 * with a JSON string: directly in a page that is not in a frame, or through the top page's
 * iframeCallback(result, frameName, functionName) in the frame of that name.
 */
var hwPlugin = (function () {
    var seq = 0;

    /* Names a one-shot global callback that hands the parsed answer to fn. */
    function callbackName(fn) {
        var name = "hwCb" + (++seq);
        window[name] = function (result) {
            delete window[name];
            var data = result;
            if (typeof result === "string") {
                try { data = JSON.parse(result); } catch (e) { data = result; }
            }
            if (fn) { fn(data); }
        };
        return name;
    }

    return {
        /* This page's frame name, "" outside a frame. */
        frameName: function () {
            return window.parent !== window ? window.name : "";
        },
        /*
         * Calls AppJSBridge[method](args..., frameName, onSuccess[, onFail]), the order the bridge
         * methods take (the bridge picks a method by its number of arguments, so onFail is passed
         * only when given); a missing bridge method answers onFail.
         */
        call: function (method, args, onSuccess, onFail) {
            var bridge = window.AppJSBridge;
            if (!bridge || typeof bridge[method] !== "function") {
                if (onFail) { onFail({errCode: "-1", errMsg: "no bridge method " + method}); }
                return;
            }
            var all = (args || []).concat([this.frameName(), callbackName(onSuccess)]);
            if (onFail) { all.push(callbackName(onFail)); }
            return bridge[method].apply(bridge, all);
        },
        callbackName: callbackName,
        /* Shows a value as text in the element of the given id. */
        show: function (id, value) {
            var el = document.getElementById(id);
            if (el) { el.textContent = typeof value === "string" ? value : JSON.stringify(value); }
        }
    };
}());

/* Answers of the bridge for a page in a frame: calls functionName in the frame named frameName. */
function iframeCallback(result, frameName, functionName) {
    var frame = window.frames[frameName];
    if (frame && typeof frame[functionName] === "function") {
        frame[functionName](result);
    }
}

/* Shows the card widgets {wedgistArray: [{path, id or name, title}], more} in frames. */
function hwShowWidgets(result) {
    var data = typeof result === "string" ? JSON.parse(result) : result;
    var list = document.getElementById("widgets");
    list.innerHTML = "";
    var cards = (data && data.wedgistArray) || [];
    for (var i = 0; i < cards.length; i++) {
        var card = document.createElement("div");
        var title = document.createElement("h3");
        title.textContent = cards[i].title || cards[i].id || cards[i].name;
        var frame = document.createElement("iframe");
        frame.name = cards[i].id || cards[i].name;
        frame.src = cards[i].path;
        card.appendChild(title);
        card.appendChild(frame);
        list.appendChild(card);
    }
    document.getElementById("empty").style.display = cards.length ? "none" : "block";
}
