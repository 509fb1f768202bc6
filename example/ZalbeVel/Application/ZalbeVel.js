// The page side of the engine's widget events (loaded by pages marked <!--TellNext-->, after jQuery): the host sets
// and reads the attributes of the elements a selector picks.
window.ZalbeVel = {
    setAttributes: function (selector, attributes) { $(selector).attr(JSON.parse(attributes)); },
    getAttributes: function (selector, names) {
        return JSON.parse(names).reduce(function (values, name) { values[name] = $(selector).attr(name); return values; }, {});
    }
};
