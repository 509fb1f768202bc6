// Pages marked <!--TinyWidgets--> load this (after jQuery) in place of ZalbeVel.js, with the same attribute calls,
// and define tinyInit() if they want a call once the document is ready.
window.ZalbeVel = {
    setAttributes: function (selector, attributes) { $(selector).attr(JSON.parse(attributes)); },
    getAttributes: function (selector, names) {
        return JSON.parse(names).reduce(function (values, name) { values[name] = $(selector).attr(name); return values; }, {});
    }
};
