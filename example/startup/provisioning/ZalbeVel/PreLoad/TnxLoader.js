// Provisioning at start-up: stages each configuration ZIP of PreLoad/TCM_ZIP not staged before, notes what it did,
// and lets the start go on once the user has read the result.
tnx.log("provisioning on " + tnx.getProperty("MANUFACTURER") + " " + tnx.getProperty("MODEL"));
var zips = JSON.parse(tnx.getAvailableZips());
var staged = [];
for (var i = 0; i < zips.length; i++) {
    if (zips[i].indexOf("_UPDATED") >= 0) continue;   // staged on an earlier start
    if (tnx.prepareZip(zips[i]) && tnx.setZipUpdatedFlag(zips[i])) staged.push(zips[i]);
}
// a note that isn't JSON is refused; the one that is gets written
if (tnx.writeFileJCF("PreLoad/provisioned", "staged: " + staged)) tnx.log("a note that isn't JSON was written");
tnx.writeFileJCF("PreLoad/provisioned", JSON.stringify({ staged: staged }));

function dialogListener(id, button) {
    tnx.exit();
}
tnx.showDialogOK("staged", staged.length > 0 ? "Configuration staged: " + staged.join(", ") : "No new configuration");
