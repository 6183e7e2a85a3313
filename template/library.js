({
    config: ${config},
    pre: function () {
${pre}
    },
    script: function () {
${script}
    },
    post: function () {
${post}
    }
})
